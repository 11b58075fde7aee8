/*
 * Handles the UPS low transfer-voltage setting as a two-byte MicroLink enum. Each readData call
 * rebuilds the allowed range from the supported values listed under the command's first letter and
 * hands the sorted list to the output-system model. It then sends the command and converts the
 * reply. writeData builds a numeric target from a two-byte packet, pads it to the current reply's
 * width and leaves the change itself to TranslatorUtils.editSetting. The min and max fields are
 * shared state: setMinMaxRange writes them, readData uses them as enum bounds, and getRange
 * returns them.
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

public class LowTransferVoltageTranslator implements IFQUIDDataTranslator {

	private static final Logger theLogger = LogManager.getLogger(LowTransferVoltageTranslator.class);
	private String theUpslinkCommand;
	private int theSize = 2;
	/**
	 * Both bounds stay null until a non-empty supported list has been seen.
	 */
	private Integer minEnumRange = null;
	private Integer maxEnumRange = null;

    /**
	 * Constructor
	 * @param theUpsLinkCommand
	 */
	public LowTransferVoltageTranslator(String theUpsLinkCommand) {
		// Its first character is also the key for the supported-value lookup, so an empty string
		// would make charAt(0) throw there.
		theUpslinkCommand = theUpsLinkCommand;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#writeData(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS, char[])
	 */
    @Override
	public boolean writeData(ISerialUPS ups, char[] dataPacket) throws IOException {

    	boolean result = false;
    	try {
			// High byte first: {0, 208} gives 208 and {1, 0} gives 256.
			Integer lowByte = (int) dataPacket[1];
			Integer highByte = (int) dataPacket[0];
			Integer b = lowByte+(highByte*256);

			String current = read(ups, theUpslinkCommand);

			// For current "208" and b = 96, "%03d" yields "096"; a wider number is not truncated.
			String target = String.format("%0"+current.length()+"d", b);

			theLogger.trace("Target:"+target);

			// Checked errors from reading or editing are caught below, so a failed write shows
			// only as false.
			result = TranslatorUtils.editSetting(this,theUpslinkCommand, ups,target);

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

		// Called outside the try, so a bad supported-value entry or a lookup failure escapes
		// readData.
		setMinMaxRange(ups);
		MicroLinkEnum mle = null;
		
		String reply = ups.writeAndRead(theUpslinkCommand);

		if(reply != null) {
			theLogger.debug("Raw data from UPS: "+reply);
			try {
				Integer upsValue = Integer.valueOf(reply);
				// Truncation to 16 bits: "208" stays 208, while "65534" becomes -2.
				Short twosComp = upsValue.shortValue();
				theLogger.debug("readData() - Data after 2s complement: "+twosComp);
				mle = new MicroLinkEnum(theSize);
				// If the bounds are still null because no supported list has been seen, toString
				// throws and the catch returns null.
				mle.addEnumRangeInfo(minEnumRange.toString(), maxEnumRange.toString(), ("EnumTranslator for "+theUpslinkCommand));
				mle.setEnumFromDecimalString(twosComp.toString());
			}
			catch (Exception e) {
				theLogger.error("Problem creating microlink datatype, returning null: " + e);
			}
			return mle;
		}

		// Thrown only for a null reply.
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

		// The lookup is keyed by the command's first character.
		Vector<String> listedValues = UPSSupportedCommandsUtil.getAvailableCommands(theUpslinkCommand.charAt(0));

		ArrayList<Integer> allowedValues = new ArrayList<>();

		for (String value : listedValues) {
			allowedValues.add(Integer.valueOf(value));
		}

		if(!allowedValues.isEmpty()) {
			// ["106", "96", "100"] sorts to [96, 100, 106], giving min 96 and max 106.
			Collections.sort(allowedValues);
			minEnumRange = allowedValues.get(0);
			maxEnumRange = allowedValues.get(allowedValues.size() - 1);
			IOutputSystem outputSystem = (IOutputSystem)DataModelRegistry.getDataModel(IOutputSystem.class);

			if(outputSystem != null) {
				// The full sorted list goes to the model, not just the bounds.
				outputSystem.setSelectedLowVoltageSettingValueNames(allowedValues);
			}
			theLogger.debug("Using min and max values from UPS");
		}
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#getRange(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS)
	 */
	@Override
	public Integer[] getRange(ISerialUPS ups) {
		// Index 0 is the minimum and index 1 the maximum; either may be null.
		Integer[] range = new Integer[2];
		range[0] = minEnumRange;
		range[1] = maxEnumRange;
		return range;
	}
}
