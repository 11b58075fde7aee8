package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.CountdownTimer;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Translates a MicroLink test request into USB writes for one test type. It keeps that type's
 * stored result and date in permanent storage, which TestStatusTranslator later reads to report in
 * progress, refused or failed.
 */
public class TestCommandTranslator extends CommandTranslator {

	private static final Logger theLogger
	= LogManager.getLogger(TestCommandTranslator.class);
	/**
	 * Pause between the NO_TEST write and the start write. It is applied only for BackUPS.
	 */
	private static final long WAIT_BEFORE_TEST_SECONDS = 2;

	private IPermanentStorage thePermanentStorage = null;

	/** Value to write to the UPS, to issue a "test start" command */
	private Integer testStartUsageValue = null;

	/** Value to write to the UPS, to issue a "test abort" command */
	private Integer testAbortUsageValue = null;

	/** Key to read/write result data from/to the permanent storage
	 *  (either "UPSLinkSelfTestResult" or "UPSRuntimeCalibrationTestResult")
	 */
	private String testResultKey = null;

	/** Last test date key (either "SelfTestDate" or "CalibrationDate)
	 */
	private String lastTestDateKey = null;

	/**
	 * Initialise data
	 *
	 * @param usbUsage USB usage name of "Battery System Page" usage to translate (eg.: "Test")
	 * @param uLUsage Corresponding MicroLink usage name that contains initial value of test (eg.: "BatteryTestType")
	 * @param type Test type to manage - either SELFTEST or RTC ("UPSRuntimeCalibrationTestResult") - see TestType enum
	 */
	public TestCommandTranslator(String usbUsage, String uLUsage, TestType type) {
		// Any type other than SELFTEST is set up as RTC. Only RTC gets an abort value, so an abort
		// request for a self test falls through to the unsupported branch.
		super(usbUsage, uLUsage);

		theLogger.traceEntry(this.theUSBUsage);

		theLogger.trace("constructor - theUSBUsage={}",this.theUSBUsage);


		// Initialise the translator according to the requested test type:
		if (type == TestType.SELFTEST) {
			testResultKey = "UPSLinkSelfTestResult";
			testStartUsageValue = 1; // Test start command

			lastTestDateKey = "SelfTestDate";
		} else {
			// RTC
			// UPS values are 2 and 3 for this test type:
			testResultKey = "UPSRuntimeCalibrationTestResult";
			testStartUsageValue = 2; // Test start command
			testAbortUsageValue = 3; // Test abort command
			lastTestDateKey = "CalibrationDate";
		}

		// Initialize permanent storage
		if (thePermanentStorage == null) {
			// The field always starts null, so each instance fetches storage once here.
			thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
		}
	}

	/**
	 * Set the correct USB usage that corresponds to the requested microlink usage.
	 *
	 * @param ups the UPS object to query and set values on
	 * @param ulValue the requested value for the Microlink usage (1 = start test, 2 = abort test)
	 * @return true on success
	 */
	@Override
	public boolean translateAndWrite(IUsbUps ups, Integer ulValue) {
		// ulValue 1 starts a test and 2 aborts one. A start is refused while either stored result
		// is 5, so only one test of either type runs at a time. Any other value returns false and
		// writes nothing.
		theLogger.traceEntry(theUSBUsage);
		theLogger.debug("translateAndWrite - theUSBUsage={} uLValue={} testStartUsageValue={} testResultKey={}",
				      theUSBUsage, ulValue, testStartUsageValue, testResultKey);
		boolean result = false;

		// Retrieve the latest test results (RTC & Self test) from the config file
		// Need them to know if we can issue the requested test
		Integer rtcResult = getRTCTestResult();
		Integer selfTestResult = getSelfTestResult();

		theLogger.debug("translateAndWrite - Got data from config RTC: {} Self Test: {}", rtcResult, selfTestResult);

		if ((rtcResult != null) && (selfTestResult != null) && (testResultKey != null)) {
			if ((ulValue == 1) && (testStartUsageValue != null)) {
				// 5 = a test is in progress
				if ( ! (
						rtcResult.equals(5) ||
						selfTestResult.equals(5)) ) {
					result = runTest(ups);
				} else {
					theLogger.error("translateAndWrite - Could not issue test command, another test already in progress");

					// Warn: no test test command will be issued to the UPS!
					// Returning false;
				}
			} else if ((ulValue == 2) && (testAbortUsageValue != null)) {

				result = abortTest(ups);

			} else {
				theLogger.warn("translateAndWrite - Unsupported value: {} OR null command, testStartUsageValue: {}"
						+ " testAbortUsageValue: {}", ulValue, testStartUsageValue, testAbortUsageValue);
				// Warn: no test test command will be issued to the UPS!
				// result will be false  (not changed)
			}

		} else {
			theLogger.error("translateAndWrite - Could not retrieve required data");
			// Error, result will be false  (not changed)
		}
		return result;
	}

	/**
	 * Run a self/rtc test
	 *
	 * @param ups the UPS object to query and set values on
	 * @return true on success
	 */
	private boolean runTest(IUsbUps ups) {
		boolean result = false;

		try {
			// Order matters. Bypass is checked first and stores 7 plus a date with no UPS write.
			// Otherwise 5 and the date are stored before the UPS is touched, so other starts are
			// refused and the status side holds 'In Progress' during its wait.
			IUPSStatus dataModel =
					(IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);

			boolean isBypass = (dataModel != null) &&
					dataModel.isInAgentHsmStatus("UPS_IN_BYPASS_STATE");
			if (isBypass) {
				theLogger.warn("runTest -  refusing test because UPS is in Bypass");

				// This is the value that is read by FQUNDataTranslators -> doesn't matter if in offline mode or test from UI
				// 7 = 'REFUSED'
				thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, 7);

				// Update the last test date
				thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, lastTestDateKey, new Date());

				return result; // false
			}

			// Reset the result to 'In Progress' status, which is needed to:
			// (a) Ensure the correct text displays on the UI for cases where it doesn't supply an 'in progress' enum
			// (b) ensure PCSS does not shutdown PCs when UPS goes on battery due to test
			theLogger.debug("runTest - Setting {} to 'In Progress', so no other tests can run and the UI will get "
					  + "this text, and PCSS won't shutdown on battery", testStartUsageValue);
			// This is the value that is read by FQUNDataTranslators -> doesn't matter if in offline mode or test from UI
			thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey,
					                      5);

			// Update the last test date
			theLogger.trace("runTest - Updating test date");
			// TestStatusTranslator measures its SECONDS_TO_WAIT window from this date, so it must
			// be written on every start attempt.
			thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, lastTestDateKey, new Date());

			// The discharged or missing battery check applies only to a self test start (value 1).
			// An RTC start always goes on to the UPS writes.
			boolean isDischarged = (dataModel != null) &&
					dataModel.isInAgentHsmStatus("UPS_BATTERY_DISCHARGED_STATE");
			// will return 'false' if battery disconnected from UPS
			boolean isBatteryPresent = isBatteryPresent(ups);

			// There is a bug - UPS doesn't report test result if either condition is true
			// So for start selftest, report as 'Refused by UPS':
			if ((testStartUsageValue == 1) && (isDischarged || ! isBatteryPresent)) {
				// Refused is stored but result stays false, so the caller still sees this as not
				// issued.
				theLogger.warn("runTest - Setting to a fake value to represent 'REFUSED' as USB doesn't report "
						+ "self test result if battery discharged/disconnected");
				// This is the value that is read by FQUNDataTranslators -> doesn't matter if in offline mode or test
				// from UI
				thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey,
						                      7);
				// Done, no changes to the UPS:
				// => Let the next StatusTrans set to 'Refused by UPS'

			} else {

				// Needed, otherwise UPS silently ignores subsequent test commands!
				// Set the UPS test act NO_TEST
				// Is a usageValue of '0' correct for USB? Yes, value=0 => NO_TEST (UPS auto resets to 'No Test')
				result = ups.set(theUSBUsage, String.valueOf(0), 1);
				theLogger.debug("runTest - Set NO_TEST on UPS result={}", result);
				// BackUPS needs a delay before the next request
				if (TranslatorUtils.isBackUPS()) {
					new CountdownTimer(WAIT_BEFORE_TEST_SECONDS, TimeUnit.SECONDS).sleep();
				}

				// Now actually set the test
				if (result) {
					// The start value is sent only if the NO_TEST reset succeeded. If either write
					// fails, result stays false and 2 is stored.
					result = ups.set(theUSBUsage, testStartUsageValue.toString(), 1);
					theLogger.debug("runTest - Set testStartUsageValue {} on UPS result={}", testStartUsageValue,
							                      result);
				}

				if (! result) {
					theLogger.warn("runTest - There was a problem issuing the test command, changing status to Failed");
					// 2 = 'Failed'
					thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, 2);
				}

				// => Let the next StatusTrans set to 'In Progress' (again)
			}

		} catch (StorageEntryException e) {
			theLogger.error("runTest - Could not update test data in config file: {}", e.getMessage());
			// Error, result will be false
		}
		return result;
	}

	/**
	 * Abort a self/rtc test
	 *
	 * @param ups the UPS object to query and set values on
	 * @return true on success
	 */
	private boolean abortTest(IUsbUps ups) {


		// abort test
		theLogger.debug("abortTest - Aborting test...");
		// Needed, otherwise UPS silently ignores subsequent test commands!
		// Set the UPS test act NO_TEST
		// Is a usageValue of '0' correct for USB? Yes, value=0 => NO_TEST (UPS auto resets to 'No Test')
		boolean set = ups.set(theUSBUsage, String.valueOf(0), 1);
		theLogger.debug("abortTest - Set NO_TEST on UPS result={}", set);

		// Now actually set the test
		if (set) {
			// The caller only gets here when testAbortUsageValue is non-null. Abort leaves the
			// stored result and date unchanged.
			set = ups.set(theUSBUsage, testAbortUsageValue.toString(), 1);
			theLogger.debug("abortTest - Set testAbortUsageValue {} on UPS result={}", testAbortUsageValue, set);
		}
		return set;
	}


	/**
	 * Check if battery is present.
	 * @param ups the UPS device
	 * @return true if present (connected); false otherwise or on error
	 */
	private boolean isBatteryPresent(IUsbUps ups) {
		boolean present = false; // missing or cannot determine

		try {
			// A wrong type or a closed device counts as no battery, which makes a self test start
			// store 7.
			present = (Boolean)ups.get(USBUsage.BATTERY_PRESENT,2);
		} catch (ClassCastException | DeviceClosedException e) {
			theLogger.error("isBatteryPresent - Problem getting battery connected status from UPS, will report test as refused: {}", e.getMessage());
		}
		return present;
	}


	/**
	 * Returns 6 when nothing is stored, and 6 never blocks a start.
	 */
	private int getRTCTestResult() {

		Integer rtcResult = 6; // Default if nothing stored
		try {
			rtcResult = (Integer)thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID,
					"UPSRuntimeCalibrationTestResult");
		} catch (StorageEntryException e) {
			// It is perfectly normal to not have any results when no tests have been run
			theLogger.warn("getRTCTestResult - No rtc result in config file, not a problem if no tests have been run: {}", e.getMessage());
		}
		return rtcResult;
	}

	/**
	 * Same default of 6 as getRTCTestResult, so a missing entry never blocks a start.
	 */
	private int getSelfTestResult() {
		Integer selfTestResult = 6; // Default if nothing stored

		try {
			selfTestResult = (Integer)thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID, "UPSLinkSelfTestResult");
		} catch (StorageEntryException e) {
			// It is perfectly normal to not have any results when no tests have been run
			theLogger.warn("getSelfTestResult - No self test result found in config file, not a problem if no tests have been run: {}",
					e.getMessage());
		}
		return selfTestResult;
	}

}
