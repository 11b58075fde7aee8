/*
 * Starts or aborts a runtime calibration with the D command and reports the last successfully
 * written value as a bitfield. Writing 1 is checked against status strings in permanent storage.
 * It is refused while the stored calibration result or self-test result is IN_PROGRESS; otherwise
 * IN_PROGRESS and the date are stored before D is sent, and the status becomes BT if D gets no
 * reply or fails. Writing 2 sends D and stores ABORTED when a reply comes back. readData throws
 * when UPSSupportedCommandsUtil reports D as unsupported, and otherwise returns the bits of
 * theLastWrittenValue.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSSupportedCommandsUtil;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;
import com.meldevo.util.Utils;

import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is for the FQUN RTC, which orders a runtime calibration test.
 */
public class RuntimeCalibrationCommandTranslator implements IFQUIDDataTranslator {
    private static final Logger logger = LogManager.getLogger(RuntimeCalibrationCommandTranslator.class);
    /**
     * This is set once in the constructor from the factory; both performWrite cases read or write
     * status through it.
     */
    private IPermanentStorage thePermanentStorage = null;
    private String testResultKey = "UPSRuntimeCalibrationTestResultSerial";
    private String lastTestDateKey = "CalibrationDate";
    private int theDefaultValue = 0;
    /**
     * This holds the last value that performWrite accepted; a failed write resets it to
     * theDefaultValue of zero.
     */
    private Integer theLastWrittenValue = Integer.valueOf(theDefaultValue);
    /**
     * A single bitfield is reused across reads, with mask 0003, which covers bits 0 and 1, the
     * bits for values 1 and 2.
     */
    private MicroLinkBitfield theRTCCommandMicroLinkBitfield;
    /**
     * This is the size in bytes; readData converts it to 16 bits when it expands the last written
     * value.
     */
    private int theSize = 2;

    /**
     * Any failure from the bitfield or the storage factory propagates, so no instance exists
     * without storage.
     */
    public RuntimeCalibrationCommandTranslator() throws Exception {
        theRTCCommandMicroLinkBitfield = new MicroLinkBitfield(theSize, true);
        theRTCCommandMicroLinkBitfield.setMaskHex("0003");
        if (thePermanentStorage == null) {
            thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
        }
    }

    @Override
    public IMicroLinkDataType readData(ISerialUPS ups) throws Exception {
        logger.debug("Checking if UPS is self describing, and supports RTC");
        UPSSupportedCommandsUtil.Command command = UPSSupportedCommandsUtil.checkDynamicCommandSupport("D");

        // If rtc is supported, or UPS isn't self describing, return value as normal
        if (UPSSupportedCommandsUtil.Command.UNSUPPORTED == command) {
            // Reads fail with this exception only for the UNSUPPORTED result; every other result
            // falls through to the stored value.
            throw new UnsupportedUsageException("Unsupported command: 'D'");
        }

        logger.debug("rtc is supported, or UPS isn't self describing so fall back to series file");

        // Clearing first stops bits of an older value from lingering when the stored value has
        // changed or is back to zero.
        theRTCCommandMicroLinkBitfield.clear();
        // This unboxes the Integer and compares its value with zero; zero returns the cleared
        // bitfield.
        if (theLastWrittenValue != theDefaultValue) {
            int[] bitPositions = Utils.convertuLBitfieldToArrayOfEnabledBits(theLastWrittenValue, theSize * 8);
            logger.debug("bitsSet: " + bitPositions);
            for (int i : bitPositions) {
                logger.debug("setting bitPosition: " + i);
                theRTCCommandMicroLinkBitfield.setBit(i);
            }
        }
        return theRTCCommandMicroLinkBitfield;
    }

    @Override
    public boolean writeData(ISerialUPS ups, char[] data) throws IOException, DeviceClosedException {
        logger.debug("writeData()");
        boolean success = false;

        // A null conversion result skips the write entirely, so theLastWrittenValue is not changed
        // and false is returned.
        Integer value = Utils.convertCharArrayToInteger(data);
        logger.debug("writeData() - uL value: " + value); // NOSONAR

        if (null != value) {
            try {
                success = performWrite(ups, value);
                if (success) {
                    theLastWrittenValue = value;
                } else {
                    // A refused or unanswered write resets the stored value to zero, so readData
                    // then reports no bits set.
                    theLastWrittenValue = theDefaultValue;
                    logger.warn("Write failed, updated theLastWrittenValue to " + theLastWrittenValue);
                }
            } catch (Exception e) { // NOSONAR
                logger.error("writeData() - Problem writing data: " + e);
            }
        }
        return success;
    }

    /**
     * The switch unboxes value; writeData filters out null before calling this method.
     */
    private boolean performWrite(ISerialUPS ups, Integer value)
            throws IOException, DeviceClosedException, StorageEntryException, TimeoutException {
        boolean success = false;
        switch (value) { // NOSONAR
            case 1:
                final String UPS_TEST_IN_PROGRESS = "IN_PROGRESS";

                // These defaults make a missing storage entry count as no test in progress, so the
                // very first calibration can start.
                String testResult = "NO";
                String selfTestResult = "NO";
                try {
                    testResult = (String) thePermanentStorage.readData(
                        MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey);
                } catch (StorageEntryException e) {
                    logger.debug("No rtc result in config file, not a problem if no tests have been run: {}", e.getMessage());
                }
                try {
                    selfTestResult = (String) thePermanentStorage.readData(
                        MICROLINKPOWERSOURCE_COMPONENT_ID, "UPSLinkSelfTestResultSerial");
                } catch (StorageEntryException e) {
                    logger.debug("No self test result found in config file, not a problem if no tests have been run: {}", e.getMessage());
                }
                logger.debug("Got data from config RTC: {} Self Test: {}", testResult, selfTestResult);
                // A null value read from storage refuses the request without sending anything.
                if (testResult != null && selfTestResult != null && testResultKey != null) {
                    if (!testResult.equals(UPS_TEST_IN_PROGRESS) && !selfTestResult.equals(UPS_TEST_IN_PROGRESS)) {
                        try {
                            // IN_PROGRESS and the date are stored before D is sent, so another
                            // value 1 write is refused while that status is stored. If D gets no
                            // reply or fails, the status becomes BT.
                            thePermanentStorage.writeData(
                                    MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, UPS_TEST_IN_PROGRESS);
                            thePermanentStorage.writeData(
                                    MICROLINKPOWERSOURCE_COMPONENT_ID, lastTestDateKey, new Date());
                            // Any non-null reply counts as success; the reply text is not checked
                            // against OK.
                            if (ups.writeAndRead("D") != null) {
                                success = true;
                            }
                            logger.info("Requested UPS write {}, isSuccess: {}", "D", success);
                            if (!success) {
                                logger.info("There was a problem issuing the test command, changing status to Failed");
                                thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, "BT");
                            }
                        } catch (StorageEntryException e) {
                            logger.error("Could not update test data in config file");
                        } catch (IOException | DeviceClosedException | TimeoutException e) {
                            // D failed: the stored status becomes BT, as for no reply.
                            thePermanentStorage.writeData(MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, "BT");
                            throw e;
                        }
                    } else {
                        logger.error("Could not issue test command, another test already in progress");
                    }
                } else {
                    logger.error("Could not retrieve required data");
                }
                break;
            // Aborting is not checked against the stored status; D is sent whatever test state is
            // recorded.
            case 2:
                if (ups.writeAndRead("D") != null) {
                    success = true;
                }
                // ABORTED is stored only after a non-null reply to D; if that storage write
                // throws, writeData returns false even though D was sent.
                if (success) {
                    thePermanentStorage.writeData(
                        MICROLINKPOWERSOURCE_COMPONENT_ID, testResultKey, "ABORTED");
                }
                break;
            // Any value other than 1 or 2 sends nothing and returns false, which writeData turns
            // into a reset of theLastWrittenValue.
            default:
                logger.warn("writeData() - Unsupported value : " + value + " OR null command");
        }

        return success;
    }
}
