package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSSupportedCommandsUtil;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maps a UPS setting to a two-byte MicroLink enum whose bounds come from the values the UPS lists
 * under the command's first char. Subclasses publish the allowed values through setAllowedValues.
 */
public class EnumTranslator implements IFQUIDDataTranslator {

	private static final Logger theLogger = LogManager.getLogger(EnumTranslator.class);
	protected String theUpslinkCommand;
	protected int theSize = 2;
	/**
	 * Set by setAllowedValues once the allowed values have been published; until then they are
	 * offered again on every read.
	 */
	protected boolean isMinMaxFromUPS = false;
	private Integer minEnumRange = null;
	private Integer maxEnumRange = null;

	public EnumTranslator(String theUpsLinkCommand) {
		theUpslinkCommand = theUpsLinkCommand;
	}

	@Override
	public IMicroLinkDataType readData(ISerialUPS ups) throws Exception {
		setMinMaxRange();

		MicroLinkEnum mle = null;
		String reply = read(ups, theUpslinkCommand);
		if (reply == null) {
			throw new IllegalArgumentException("Upslink command : " + theUpslinkCommand + " read failed");
		}
		try {
			mle = new MicroLinkEnum(theSize);
			mle.addEnumRangeInfo(minEnumRange.toString(), maxEnumRange.toString(), ("EnumTranslator for " + theUpslinkCommand));
			mle.setEnumFromDecimalString(String.valueOf(Integer.parseInt(reply)));
		} catch (Exception e) {
			theLogger.error("Problem creating microlink datatype, returning null: " + e);
			mle = null;
		}
		return mle;
	}

	@Override
	public boolean writeData(ISerialUPS ups, char[] dataPacket) throws IOException {
		boolean result = false;
		try {
			Integer b = dataPacket[1] + (dataPacket[0] * 256);
			String current = read(ups, theUpslinkCommand);
			if (current != null) {
				// Zero-padded to the width of the reply, so "05" and 5 compare as equal strings
				String target = String.format("%0" + current.length() + "d", b);
				result = TranslatorUtils.editSetting(this, theUpslinkCommand, ups, target);
			}
		} catch (TimeoutException e) {
			theLogger.error("Timeout writing to UPS:" + e.getLocalizedMessage());
		} catch (DeviceClosedException e) {
			theLogger.error("Unable to write to closed UPS:" + e.getLocalizedMessage());
		}
		return result;
	}

	@Override
	public Integer[] getRange(ISerialUPS ups) {
		return new Integer[] {minEnumRange, maxEnumRange};
	}

	/**
	 * Hook to publish the allowed values; the outlet group is null when the data model has none.
	 */
	protected void setAllowedValues(ArrayList<Integer> allowedValues, ISwitchedOutletGroup switchedOutletGroupDataModel) {
		isMinMaxFromUPS = true;
	}

	private void setMinMaxRange() {
		ArrayList<Integer> allowedValues = new ArrayList<>();
		for (String value : UPSSupportedCommandsUtil.getAvailableCommands(theUpslinkCommand.charAt(0))) {
			allowedValues.add(Integer.valueOf(value));
		}

		if (!allowedValues.isEmpty()) {
			Collections.sort(allowedValues);
			minEnumRange = allowedValues.get(0);
			maxEnumRange = allowedValues.get(allowedValues.size() - 1);
			if (!isMinMaxFromUPS) {
				IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
				setAllowedValues(allowedValues, (outletSystem == null) ? null : outletSystem.getPCBEOutletGroup());
			}
		}
	}
}
