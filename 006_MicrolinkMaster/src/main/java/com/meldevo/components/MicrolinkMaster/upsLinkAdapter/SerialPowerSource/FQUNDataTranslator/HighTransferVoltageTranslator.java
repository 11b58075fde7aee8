/*
 * Reads and writes one UPS transfer-voltage setting as an enumerated MicroLink value over a serial
 * command link. readData first refreshes the cached minimum and maximum from the UPS's list of
 * supported values and publishes that sorted list to the output-system data model. It then queries
 * the setting and wraps the reply in a two-byte MicroLinkEnum bounded by that range. writeData
 * turns a two-byte packet into a zero-padded decimal string as wide as the current reply and hands
 * it to TranslatorUtils.editSetting. getRange only returns what the last readData cached, so it
 * holds nulls until a read has found supported values.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSSupportedCommandsUtil;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutputSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HighTransferVoltageTranslator implements IFQUIDDataTranslator {

	private static final Logger theLogger = LogManager.getLogger(HighTransferVoltageTranslator.class);
	private String theUpslinkCommand;
	/**
	 * Byte width of the MicroLinkEnum built in readData.
	 */
	private int theSize = 2;
	/**
	 * Lowest and highest supported values, filled in by setMinMaxRange; they stay null until a
	 * supported list has been seen, and getRange hands them out as they are.
	 */
	private Integer minEnumRange = null;
	private Integer maxEnumRange = null;

    /**
	 * Constructor
	 * @param theUpsLinkCommand
	 */
	public HighTransferVoltageTranslator(String theUpsLinkCommand) {
		// Command string sent both to read the setting and to edit it in writeData.
		theUpslinkCommand = theUpsLinkCommand;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#writeData(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS, char[])
	 */
    @Override
	public boolean writeData(ISerialUPS ups, char[] dataPacket) throws IOException {

    	boolean result = false;
    	try {
			// Index 0 is the high byte and index 1 the low byte, so a packet {0, 132} gives 132
			// and {1, 4} gives 260; the packet must hold at least two chars.
			Integer lowByte = (int) dataPacket[1];
			Integer highByte = (int) dataPacket[0];
			Integer b = lowByte+(highByte*256);

			// The current reply is read only to learn its digit count, which sets the padding of
			// the target.
			String current = read(ups, theUpslinkCommand);

			// The width comes from the current reply, so with current "120" and b = 96 the format
			// is "%03d" and the target is "096"; a wider number is not cut.
			String target = String.format("%0"+current.length()+"d", b);

			theLogger.trace("Target:"+target);

			// Timeouts, a closed device and I/O errors are logged below rather than thrown,
			// leaving result false.
			result = TranslatorUtils.editSetting(this, theUpslinkCommand, ups, target);

		} catch (TimeoutException e1) {
			theLogger.error("Timeout writing to UPS:"+e1.getLocalizedMessage());
		} catch (DeviceClosedException e) {
			theLogger.error("Unable to write to closed UPS:"+e.getLocalizedMessage());
		} catch (IOException e) {
			theLogger.error("IOException write Date command"+e.getLocalizedMessage());
		}

    	return result;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#readData(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS)
	 */
	@Override
	public IMicroLinkDataType readData(ISerialUPS ups) throws TimeoutException, DeviceClosedException, IOException, Exception {

		// Runs before the query so the enum range reflects the current supported list; because the
		// call sits outside the try, a non-numeric entry in that list throws out of readData.
		setMinMaxRange(ups);

		MicroLinkEnum mle = null;
		
		// send the command and get the result
		String reply = ups.writeAndRead(theUpslinkCommand);

		if (reply != null) {
			theLogger.debug("Raw data from UPS: "+reply);

			try {
				// convert from 2s complement representation
				Integer upsValue = Integer.valueOf(reply);
				// shortValue keeps the low 16 bits, so "132" stays 132 while "65535" becomes -1.
				Short twosComp = upsValue.shortValue();
				theLogger.debug("readData() - Data after 2s complement: "+twosComp);
				mle = new MicroLinkEnum(theSize);
				
				// If no supported values have been listed, the range fields are still null,
				// toString throws here, and the catch below leaves mle null.
				mle.addEnumRangeInfo(minEnumRange.toString(), maxEnumRange.toString(), ("EnumTranslator for "+theUpslinkCommand));
				mle.setEnumFromDecimalString(twosComp.toString());
			}
			catch (Exception e) {
				// Any conversion failure, such as a non-numeric reply, is logged and yields null
				// instead of an exception.
				theLogger.error("Problem creating microlink datatype, returning null: " + e);
			}

			return mle;
		}

		// Only a null reply reaches here; the caller gets an unchecked exception instead of a
		// value.
		throw new IllegalArgumentException("Upslink command : "+theUpslinkCommand+" write failed");
	}

	/**
	 * Get the min and max values from the values the UPS supports
	 * @param ups
	 * @throws TimeoutException 
	 * @throws IOException 
	 * @throws DeviceClosedException 
	 */
	private void setMinMaxRange(ISerialUPS ups) throws IOException, TimeoutException, DeviceClosedException {

		// Supported values are looked up under the fixed key 'u'.
		Vector<String> listedValues = UPSSupportedCommandsUtil.getAvailableCommands('u');

		ArrayList<Integer> allowedValues = new ArrayList<>();
		
		for (String value : listedValues) {
			allowedValues.add(Integer.valueOf(value));
		}

		// An empty list leaves the previous bounds and the data model untouched.
		if(!allowedValues.isEmpty()) {
			// Sorting lets the first and last entries serve as bounds, so ["138", "132", "136"]
			// gives min 132 and max 138; the model receives the whole sorted list.
			Collections.sort(allowedValues);
			minEnumRange = allowedValues.get(0);
			maxEnumRange = allowedValues.get(allowedValues.size() - 1);
			IOutputSystem outputSystem = (IOutputSystem)DataModelRegistry.getDataModel(IOutputSystem.class);
			
			if(outputSystem != null) {
				// Skipped when no IOutputSystem model is registered; the bounds are still cached.
				outputSystem.setSelectedHighVoltageSettingValueNames(allowedValues);
			}
			theLogger.debug("Using min and max values from UPS");
		}
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#getRange(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS)
	 */
	@Override
	public Integer[] getRange(ISerialUPS ups) {
		// A new two-element array each call: index 0 is the minimum, index 1 the maximum.
		Integer[] range = new Integer[2];
		range[0] = minEnumRange;
		range[1] = maxEnumRange;
		return range;
	}
}
