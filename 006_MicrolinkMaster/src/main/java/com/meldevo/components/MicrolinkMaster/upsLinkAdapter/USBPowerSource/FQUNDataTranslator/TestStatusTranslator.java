package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Overriding value of UPSLinkStatus based on the value 
 * stored in the config file.
 */
public class TestStatusTranslator extends BitFieldTranslator {

	private static final Logger theLogger = 
			LogManager.getLogger(TestStatusTranslator.class);
	/**
	 * Grace window after a start during which a UPS reading of 6 is not trusted. Example: 12
	 * seconds after the stored date with the UPS at 6, the stored 5 is kept; from 30 seconds on,
	 * the UPS value replaces it.
	 */
	private static final long SECONDS_TO_WAIT = 30;
	private String testResultKey = null;
	private String lastTestDateKey = null;

	private IPermanentStorage thePermanentStorage = null;

	/**
	 * Only exactly SELFTEST or RTC set the storage keys here.
	 */
	public TestStatusTranslator(String usbUsage, String uLUsage, TestType type) {
		super(usbUsage, uLUsage);
		theLogger.traceEntry(theUSBUsage);
		if (type == TestType.SELFTEST) {
			testResultKey = "UPSLinkSelfTestResult";
			lastTestDateKey = "SelfTestDate";
		} else if (type == TestType.RTC) {
			testResultKey = "UPSRuntimeCalibrationTestResult";
			lastTestDateKey = "CalibrationDate";
		}

		// Initialize permanent storage
		if (thePermanentStorage == null) {
			thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
		}

	}



	/**
	 * Steps: read the stored result (default 6), read the UPS result, reconcile the two, then set
	 * the matching uL bit.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void setULBits(IUsbUps ups) throws Exception {
		Integer testResultFile = 6; // Default if nothing stored
		try {
			testResultFile = (Integer) thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey);
		} catch (StorageEntryException e) {
			// It is perfectly normal to not have any results when no tests have been run
			theLogger.debug("No test result in config file, not a problem if no tests have been run: {}",
					e.getMessage());
		}

		// A null UPS reading throws before any stored value is changed.
		Integer testResultUPS = (Integer)ups.get(theUSBUsage, 1);
		if (null == testResultUPS) {
			throw new UnsupportedUsageException("Battery Test not supported");
		}
		theLogger.debug("Got data for {} {}: {} UPS: {}", theUSBUsage, testResultKey, testResultFile, testResultUPS);
		theLogger.trace("getSecondsElapsedSinceTestTriggered(): {}", getSecondsElapsedSinceTestTriggered());
		// The UPS may take up to SECONDS_TO_WAIT seconds after a test was triggered before it reports
		// a real test status

		// If in integer file, and in progress, then may need some extras for processing:
		if (testResultFile == 5) {
			// The stored 5 ends here: it is overwritten with the UPS value once the UPS reports
			// anything but 6 or the window has passed.
			theLogger.debug("File for {} shows test in progress, checking UPS for 'real' status", testResultKey);

			// Keep 'In Progress' while the UPS still reports 6 and less than SECONDS_TO_WAIT seconds have
			// elapsed since the test was triggered, otherwise use the value from the UPS:
			if ((null != testResultUPS) && (testResultUPS == 6)
					  && (getSecondsElapsedSinceTestTriggered() < SECONDS_TO_WAIT)) {
				theLogger.debug("Test could still be in progress, leaving unchanged in m11.cfg");
			} else {
				// => use value from UPS as is
				theLogger.debug("Valid test status returned from UPS, OR test been in progress for too long");
				testResultFile = testResultUPS;
				try {
					// This is a workaround for the UPSLink UPSes.
					thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, testResultFile);

				} catch (StorageEntryException e) {
					theLogger.error("Failed to update test status in config file! {}", e.getMessage());
				}
			}
			// end of main if "In Progress"
		} else if (testResultKey.equals("UPSLinkSelfTestResult")) {
			// UPS reports 5 or 6 for the self test: check whether a test was started on the UPS itself
			// (discharging while online), and if so mark it as in progress
			if (   (null != testResultUPS) &&
					((testResultUPS == 5) ||
							(testResultUPS == 6))){

				// Self test only. A test started on the UPS itself is detected from these readings
				// and stored as 5 with a fresh date, so the next call takes the in-progress
				// branch.
				try {
					boolean isDischarging = (boolean) ups.get(USBUsage.DISCHARGING, 2);
					theLogger.debug("isDischarging: {}", isDischarging);

					if (isDischarging) {
						boolean isOnline = (boolean) ups.get(USBUsage.AC_PRESENT, 2);
						theLogger.debug("isOnline: {}", isOnline);

						if (isOnline) { // UPS Mode so Online and Discharging
							// battery test could be running, it's set 'Test in Progress' and needs to get updated

							int lineFailCause = (int) ups.get(USBUsage.APC_LINE_FAIL_CAUSE, 1);
							theLogger.debug("line Fail Cause: {}", lineFailCause);

							// Only these four line fail cause values are treated as a running
							// test.
							if (lineFailCause == 5
									|| lineFailCause == 11
									|| lineFailCause == 12
									|| lineFailCause == 13) {

								// simply set teh readData to percentDone as this is what we need for offline
								testResultFile = 5;
								try {
									theLogger.trace("setting to in progress and updating test date - non UI trigger");
									thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, testResultFile);
									thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, lastTestDateKey, new Date());
								} catch (StorageEntryException e) {
									theLogger.error("Failed to update test status in config file! {}", e.getMessage());
								}
							}

							// end of lineFailCause if
						}
						// end of OnLine if
					}
					// end of discharging if
				} catch (ClassCastException e) {
					theLogger.error("Unexpected type {}", e.getMessage());
				}
			}
		}

		theLogger.debug("After processing - {}: {} testResultUPS: {}", testResultKey, testResultFile, testResultUPS);

		// Convert the stored test result to its uL bit value (6 sets no bit)
		if (testResultFile != 6) {
			// Indexed by stored result. 2 and 3 share the value 8.
			Integer[] testResultToULBits = {
					null,   // index 0 is unused
					4,
					8,
					8,
					32,
					2,      // in progress
					null,   // 6 is handled above
					16      // refused
			};


			// Only results 1 to 5 and 7 have an entry here.
			int bitValue = testResultToULBits[testResultFile];

			// Converts the mask to a bit index. 2 gives bit 1 (in progress) and 16 gives bit 4
			// (refused).
			int bitPosition = Integer.numberOfTrailingZeros(bitValue);
			theLogger.debug("bitPosition: {} , value converted to uL Bit position (uLBitValue): {}", bitPosition, bitValue);
			uLBitfield.setBit(bitPosition);
		}
	}

	/**
	 * Returns seconds since the test was triggered (using stored date from PCSS)
	 *
	 * @return How long elapsed (in seconds) since the test date. If no date has been set for some reason,
	 * a value above SECONDS_TO_WAIT is returned so that the special handing of the in-progress workaround is not used.
	 */
	private long getSecondsElapsedSinceTestTriggered() {
		// Default of 40 exceeds SECONDS_TO_WAIT, so with no stored date the UPS value is used at
		// once.
		long seconds = SECONDS_TO_WAIT + 10; // timeout has elapsed
		try {
			Date date = (Date) thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID, lastTestDateKey);
			theLogger.debug("Last test date for " + lastTestDateKey + ": " + date);
			// Integer division truncates, so 29.9 seconds counts as 29 and is still inside the
			// window.
			seconds = (new Date().getTime() - date.getTime()) / 1000L;
		} catch (StorageEntryException e) {
			// It is perfectly normal to not have any results when no tests have been run
			theLogger.debug("No test date in config file, not a problem if no tests have been run: " + e);
		}

		return seconds;
	}

}
