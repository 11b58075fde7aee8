/*
 * Turns a written outlet command value into a sequence of UPS serial commands, and reports the
 * last successfully written value back as a bitfield. writeData converts the characters to an
 * integer and passes it to translateAndWrite. Only when that returns true is the integer kept in
 * theLastWrittenValue, and readData rebuilds its bitfield from that field on every call. One value
 * starts a background thread that holds the device lock, cancels a running calibration and sends K
 * twice. A second value reads Q status and chooses between D then @000, S, or @000. Every other
 * value is logged and refused.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.SerialPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.util.Utils;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is for the FQUN outlet command, which requests outlet shutdown.
 * */
public class OutletCommandTranslator implements IFQUIDDataTranslator {
    private static final Logger theLogger =
            LogManager.getLogger(OutletCommandTranslator.class);
    /**
     * Zero marks that no command has been written yet; while theLastWrittenValue equals it,
     * readData sets no bits.
     */
    protected int theDefaultValue = 0;
    protected Integer theLastWrittenValue = Integer.valueOf(theDefaultValue);
    /**
     * The TURN_OFF_WITH_DELAY path dereferences this value and its theDeviceTranslator for the
     * lock and the thread counter, so the constructor must receive a non-null source before that
     * value is written.
     */
    private SerialPowerSource serialPowerSource = null;
    /**
     * Only these two written values lead to serial traffic; translateAndWrite refuses any other
     * value with a warning.
     */
    private static final int TURN_OFF_WITH_DELAY = 0x4184;
    private static final int SHUTDOWN_WITH_DELAY = 0x41C8;

    public OutletCommandTranslator(SerialPowerSource powerSource) {
        serialPowerSource = powerSource;
    }

    @Override
    public boolean writeData(ISerialUPS ups, char[] data) throws IOException, DeviceClosedException {
        theLogger.debug("writeData()");
        boolean success = false;

        // If the conversion yields null, nothing is sent to the UPS, the stored value stays as it
        // was, and false is returned.
        Integer value = Utils.convertCharArrayToInteger(data);
        theLogger.debug("writeData() - uL value: " + value); // NOSONAR
        if (null != value) {
            try {
                success = translateAndWrite(ups, value);
                if (success) {
                    theLastWrittenValue = value;
                }
            } catch (Exception e) { // NOSONAR
                theLogger.error("writeData() - Problem writing data: " + e);
            }
        }
        return success;
    }

    /**
     * Returns true only when the chosen command path has been accepted; for TURN_OFF_WITH_DELAY
     * that means the thread has started, and for SHUTDOWN_WITH_DELAY it means the final command
     * replied OK.
     */
    public boolean translateAndWrite(ISerialUPS ups, Integer value) throws Exception {
        boolean success = false;
        String result;

        if (value.intValue() == TURN_OFF_WITH_DELAY) { // NOSONAR
           /* K
            * 1) Check if a runtime calibration is in progress (Q command).
            * If so issue test cancel command (D command)
            * 2) Issue Immediate shutdown command (K)
            * 3) Wait 1.6 seconds
            * 4) Issue Immediate shutdown command (K)*/

            theLogger.debug("writeData() - Turn off delay required, issuing command to K");
            // Local references so they can be accessed by our thread
            final ISerialUPS localUps = ups;
            final SerialPowerSource localPowerSource = serialPowerSource;
            theLogger.debug("Increment Counter");
            // Increment the thread count on the calling/source SerialPowerSource object
            localPowerSource.theDeviceTranslator.asyncPortThreadCount.incrementAndGet();
            Thread shutdownThread = new Thread(new Runnable() {
                    SerialPowerSource threadPowerSource = localPowerSource;
                    ISerialUPS threadUps = localUps;

                    @Override
                    public void run() {
                        try {
                            // The lock is taken inside the new thread, so the caller neither waits
                            // for the lock nor for the 1.6 second pause.
                            threadPowerSource.theDeviceTranslator.lockDevice();
                            theLogger.debug("Check if RTC is in progress");

                            // The Q reply is hex and is converted to decimal before the bit test;
                            // if bit 0 is set, a calibration is treated as running and is
                            // cancelled with D before any K is sent.
                            String decimalStatus =
                                    TranslatorUtils.convertHexToDecimal(threadUps.writeAndRead("Q"));
                            if (TranslatorUtils.checkIfBitSet(decimalStatus, 0)) {
                                theLogger.debug("RTC is in progress, cancel it.");
                                threadUps.writeAndRead("D");
                            }
                            theLogger.debug("First K");
                            threadUps.writeAndRead("K", false);
                            // Delay between the two K commands
                            Thread.sleep(1600); // NOSONAR
                            theLogger.debug("Second K");
                            String secondReply = threadUps.writeAndRead("K");
                            if ("OK".equals(secondReply)) {
                                theLogger.info("Upslink Shutdown KK Command succeeded");
                            } else {
                                theLogger.error("Initiating Shutdown via upslink K command unsuccessful:" + secondReply);
                            }
                        } catch (DeviceClosedException | InterruptException | IOException
                                | InterruptedException | TimeoutException e) {
                            theLogger.error("Initiating Shutdown failed:" + e.getMessage());
                        } finally {
                            // The unlock and the counter decrement run on every exit, so neither
                            // the device lock nor the thread count is left raised by a failed
                            // sequence.
                            threadPowerSource.theDeviceTranslator.unlockDevice();
                            theLogger.debug("Decrement Counter");
                            // Decrement the thread count on the calling/source SerialPowerSource object
                            localPowerSource.theDeviceTranslator.asyncPortThreadCount.decrementAndGet();
                        }
                    }
                });
                shutdownThread.start();

                // True is reported as soon as the thread has started, so writeData stores the
                // value even if the K sequence later fails.
                success = true;
        } else if (value.intValue() == SHUTDOWN_WITH_DELAY) {  // NOSONAR
            // A null Q reply sends nothing further and leaves success false.
            result = read(ups, "Q");
            if (result != null) {
                String decimalStatus = TranslatorUtils.convertHexToDecimal(result);

                // Bit 0 is treated as a calibration in progress and bit 4 as running on battery.
                boolean rtcInProgress = TranslatorUtils.checkIfBitSet(decimalStatus, 0);
                boolean onBattery = TranslatorUtils.checkIfBitSet(decimalStatus, 4);

                // Calibration is checked first, so a UPS that shows both bits goes through D and
                // then @000, never S.
                if (rtcInProgress) {
                    theLogger.debug("RTC is in progress, cancel it and try shutdown again");

                    result = ups.writeAndRead("D");
                    theLogger.debug("result post RTC cancellation: " + result);
                    // @000 is sent only after D replies OK; if either reply is anything else,
                    // success stays false.
                    if ("OK".equals(result)) {
                        result = ups.writeAndRead("@000");
                        theLogger.debug("result post Shutdown with delay command: " + result);
                        if ("OK".equals(result)) {
                            success = true;
                        }
                    }
                } else if (onBattery) {
                    theLogger.debug("Shutdown with delay while on battery required, issuing command to S");
                    // On battery, S is sent instead of @000.
                    result = ups.writeAndRead("S");
                    theLogger.debug("result post shutdown on battery command: " + result);
                    if ("OK".equals(result)) {
                        success = true;
                    }
                } else {
                    theLogger.debug("Shutdown with delay required, issuing command to @");
                    result = ups.writeAndRead("@000");
                    if ("OK".equals(result)) {
                        success = true;
                    }
                }
            }
        } else {
            theLogger.warn("Unsupported command: " + value);
        }

        theLogger.traceExit(success);
        return success;
    }

    @Override
    public IMicroLinkDataType readData(ISerialUPS ups) throws TimeoutException, DeviceClosedException, IOException,
            Exception {
        MicroLinkBitfield bitfield = new MicroLinkBitfield(2, false);
        bitfield.setMaskHex("FFFF");
        // The Integer is unboxed for this comparison, so it compares numeric values; a stored zero
        // produces an empty bitfield under the FFFF mask.
        if (theLastWrittenValue != theDefaultValue) {
            // Each enabled bit position of the last written value, taken over 16 bits, is set in
            // the new bitfield.
            for (int i : Utils.convertuLBitfieldToArrayOfEnabledBits(theLastWrittenValue, 16)) {
                theLogger.trace("setting bitPosition: " + i);
                bitfield.setBit(i);
            }
        }
        theLogger.trace("readData: " + bitfield);
        return bitfield;
    }

    @Override
    public Integer[] getRange(ISerialUPS ups) {
        // this FQUID doesn't have a range - it's simply a trigger to issue a command
        return null;
    }
}
