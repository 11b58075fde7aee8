package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;
import com.meldevo.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * For BackUPS, the turn-off delay is kept in permanent storage under "BackUPSTurnOffDelay" and
 * cached here, not read from or written to the UPS. Other UPS types use EnumTranslator as is.
 */
public class TurnOffCountdownSettingTranslator extends EnumTranslator {

	private static final Logger theLogger = LogManager.getLogger(TurnOffCountdownSettingTranslator.class);

	private IPermanentStorage thePermanentStorage;
	private boolean isInitialised;
	private Integer cachedBackUPSTOffD;

	public TurnOffCountdownSettingTranslator(String usbUsage, String uLUsage) {
		super(usbUsage, uLUsage);
		theLogger.traceEntry(uLUsage);
		thePermanentStorage = null;
		isInitialised = false;
		cachedBackUPSTOffD = null;
	}

	@Override
	public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {
		theLogger.debug("-- Translating read data from UPSLink Power summary usage ({}) to MicroLink usage ({})",
				          theUSBUsage, this.theuLUsage);

		IMicroLinkDataType data = null;
		// Special handling for BackUPS power summary data:
		if (TranslatorUtils.isBackUPS()) {
			theLogger.debug("About to read BackUPS turn off delay");

			// Retried on every read until a value is cached; a failed default write leaves
			// isInitialised false.
			if (! isInitialised) {
				initBackUPS(ups);
			}
			// Retried on every read until the outlet group accepts the list.
			if (! isAllowedValuesDefined) {
				defineAllowedValues();
			}

			// Fall back to the default delay if no value could be cached
			if (!(cachedBackUPSTOffD instanceof Integer)) {
				cachedBackUPSTOffD = BACKUPS_DEFAULT_TOFFD;
				theLogger.warn("Unable to get BackUPS Turn Off Delay from m11, setting to default.");
			}
			String delayString = cachedBackUPSTOffD.toString();
			try {
				// Create a microlink enum and assume that value is supported:
				MicroLinkEnum mle = new MicroLinkEnum(theSize);

				// The range comes from initBackUPS: 60 to 240, or 60 to 60 for a fixed-delay unit.
				mle.addEnumRangeInfo(theMinMaxArr[0].toString(),
										theMinMaxArr[1].toString(),
										"EnumTranslator for " + theUSBUsage);
				mle.setEnumFromDecimalString(delayString);

				// Return the enum as the value is assumed to be supported
				data = mle;
			} catch (Exception e) {
				theLogger.error("Problem creating microlink datatype, returning null: {}", e.getMessage());
			}


		} else {
			// Old vanilla behaviour for non-BackUPS power sources:
			theLogger.debug("UPSLink UPS, checking APCShutdownDelay usage");
			data = super.readData(ups);
		}

		return data;
	}

	@Override
	public boolean writeData(IUsbUps ups, char[] uLValue) {
		theLogger.traceEntry();
		boolean success = false;

		// Special handling for BackUPS power summary data:
		if (TranslatorUtils.isBackUPS()) {
			// The value is stored as given; nothing is sent to the UPS.
			Integer value = Utils.convertCharArrayToInteger(uLValue);
			theLogger.debug("About to write BackUPS turn off delay: " + value);
			if (null == thePermanentStorage) {
				theLogger.error("Getting permanent storage again");
				thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
			}
			try {
				thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, BACKUPS_TURN_OFF_DELAY_KEY, value);
				// The cache changes only after the storage write succeeds.
				cachedBackUPSTOffD = value;
				success = true;
			} catch (Exception e) {
				theLogger.info("Could not write to the permanent storage: ", e);
			}
		} else {
			// Old vanilla behaviour for non-BackUPS power sources:
			theLogger.debug("UPSLink UPS, writing APCShutdownDelay usage");
			success = super.writeData(ups, uLValue);
		}

		theLogger.debug("Write isSuccessful: {}", success);
		return success;
	}

	@SuppressWarnings("boxing")
	@Override
	protected void defineAllowedValues() {
		theLogger.traceEntry();
		List<Integer> list = null;
		// Equal min and max give a single value. Otherwise the max selects a fixed list, e.g. 240
		// gives 60, 120, 180, 240, matching the BackUPS range. Any other max leaves the list null
		// and the flag false.
		if (theMinMaxArr[1].equals(theMinMaxArr[0])) {
			list = Arrays.asList(theMinMaxArr[0]);
		} else if (theMinMaxArr[1].equals(630)) {
			list = Arrays.asList(90, 180, 270, 360, 450, 540, 630);
		} else if (theMinMaxArr[1].equals(960)) {
			list = Arrays.asList(60, 120, 240, 480, 720, 960);
		} else if (theMinMaxArr[1].equals(240)) {
			list = Arrays.asList(60, 120, 180, 240);
		} else {
			theLogger.warn("defineAllowedValues - Unsupported UPS shutdown delay value range: min={} max={}", theMinMaxArr[0], theMinMaxArr[1]);
		}
		IOutletSystem dataModel = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
		if ((list != null) && (dataModel != null)) {
			ISwitchedOutletGroup pcbeOutletGroup = dataModel.getPCBEOutletGroup();
			if (pcbeOutletGroup != null) {
				pcbeOutletGroup.setAllowedTurnOffCountdownSettings(list);
				theLogger.debug("Successfully defined allowed values");

				// Set only once the outlet group has received the list.
				isAllowedValuesDefined = true;
			}
		}
		if (!isAllowedValuesDefined) {
			theLogger.info("Did not get allowed values, will retry");
		}
	}

	private void initBackUPS(IUsbUps ups) {
		// BackUPS default turn-off delay if not already in persistent storage is 2 minutes
		theMinMaxArr[0] = BACKUPS_MIN_TOFFD;
		theMinMaxArr[1] = BACKUPS_MAX_TOFFD;
		// Change if BackUPS is one with fixed turn-off delay:
		if (isBackUPSDelayFixedValue(ups)) {
			theMinMaxArr[0] = theMinMaxArr[1] = 60;
		}

		// Try to get previous setting from storage:
		if (null == thePermanentStorage) {
			theLogger.info("Getting permanent storage");
			thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
		}
		if (null != thePermanentStorage) {
			Object storedDelay = null;
			try {
				storedDelay = thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID, BACKUPS_TURN_OFF_DELAY_KEY);
				theLogger.debug("BackUPS Turn Off Delay from m11: {}", storedDelay);
			} catch (Exception e) {
				theLogger.info("No BackUPS Turn Off Delay in m11: {}", e.getMessage());
			}

			// Only restore previous setting if stored value is the fixed 60 seconds or not fixed value BackUPS:
			if ((storedDelay instanceof Integer) && 
					(((Integer) storedDelay) == 60 || !isBackUPSDelayFixedValue(ups))) {
				cachedBackUPSTOffD = (Integer) storedDelay;
				isInitialised = true;
			} else {
				// No usable previous setting so store a default turn off delay:
				try {
					int backUPSDefaultDelay = getBackUPSDefaultDelay(ups);
					thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, BACKUPS_TURN_OFF_DELAY_KEY,
							                      Integer.valueOf(backUPSDefaultDelay));
					theLogger.debug("BackUPS Turn Off Delay saved to m11");
					cachedBackUPSTOffD = backUPSDefaultDelay;
					isInitialised = true;
				} catch (Exception e) {
					theLogger.error("Unable to write BackUPS Turn Off Delay to m11: {}", e.getMessage());
				}
			}
		}
	}

	/**
	 * Exact string match; a null usage gives false.
	 */
	private boolean isBackUPSDelayFixedValue(IUsbUps ups) {
		// If the UPS uses the new 0xFF86 0x7C usage code
		// then we known it is fixed delay to 60 seconds
		return USBUsage.APCGENERAL_APC_SHUTDOWN_AFTER_DELAY.equals(TranslatorUtils.getBackUPSShutDownUsage(ups));
	}

	/**
	 * Returns 120, or 60 for a fixed-delay unit. A missing shutdown usage is only logged and still
	 * yields 120.
	 */
	private int getBackUPSDefaultDelay(IUsbUps ups) {
		int defaultDelay = BACKUPS_DEFAULT_TOFFD;
		String backUPSShutDownUsage = TranslatorUtils.getBackUPSShutDownUsage(ups);

		// If the UPS happens to use the new 0xFF86 0x7C usage code
		// then we should use default of 60 seconds instead of 120 seconds:
		if (isBackUPSDelayFixedValue(ups)) {
			defaultDelay = 60;
		}

		if (null == backUPSShutDownUsage) {
			theLogger.error("getBackUPSDefaultDelay - could not find supported shutdown usage");
		}

		theLogger.info("getBackUPSDefaultDelay - usage={} defaultDelay={}", backUPSShutDownUsage, defaultDelay);

		return defaultDelay;
	}

}
