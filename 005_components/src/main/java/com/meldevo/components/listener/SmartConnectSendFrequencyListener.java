package com.meldevo.components.listener;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.datamodel.ConnectionStatus;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.ISmartConnectManager;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listener that dynamically adjusts the SmartConnect data send frequency.
 */
public class SmartConnectSendFrequencyListener implements IDataUpdateListener {

    private static final Logger logger = LogManager.getLogger(SmartConnectSendFrequencyListener.class);

    // Value to represent an invalid or unknown state
    private static final long INVALID_VALUE = -1L;

    // Subtracted from the send delay when the frequency changes
    private static final int NATURAL_DELAY_SECONDS = 2;

    private final Object lock = new Object();

    // Cached values
    private long upsStatusBitField = INVALID_VALUE;
    private long powerSystemErrorBitField = INVALID_VALUE;
    private long batterySystemErrorBitField = INVALID_VALUE;
    private long generalErrorBitField = INVALID_VALUE;

    private int lastScheduledFrequencySeconds = -1;

    @Override
    public void dataUpdate(String fqun, String intended_fqun_signal, Object newValue, Object oldValue) {
        logger.trace("Received data update for FQUN: {}, new value: {}, old value: {}", fqun, newValue, oldValue);
        if ((!(newValue instanceof Long)) || (fqun == null))
        {
            logger.debug("Received data update with invalid value or FQUN, skipping processing.");
            return;
        }

        // Obtain reference to SmartConnect manager. If not available, skip processing.
        ISmartConnectManager smartConnectManager = (ISmartConnectManager) DataModelRegistry.getDataModel(ISmartConnectManager.class);
        if (smartConnectManager == null)
        {
            logger.debug("SmartConnectManager unavailable, skipping frequency update");
            return;
        }

        // Perform desired frequency calculation and scheduling under lock for thread safety
        int desiredFrequencySeconds;
        synchronized (lock)
        {
            // Update the appropriate cached bit field based on the FQUN, whatever the connection status
            if (fqun.equalsIgnoreCase("2:4.A"))
            {
                // UPS Status Bit FIeld
                upsStatusBitField = (long) newValue;
            }
            else if (fqun.equalsIgnoreCase("2:4.36"))
            {
                // Power System Error Bit Field BF
                powerSystemErrorBitField = (long) newValue;
            }
            else if (fqun.equalsIgnoreCase("2:4.34"))
            {
                // Battery System Error Bit Field BF
                batterySystemErrorBitField = (long)  newValue;
            }
            else if (fqun.equalsIgnoreCase("2:4.38"))
            {
                // General Error Bit Field BF
                generalErrorBitField = (long) newValue;
            }
            else
            {
                logger.warn("Received update for unrecognized FQUN: {}, skipping processing", fqun);
                return;
            }

            // If SmartConnect is not provisioned or provisioning has failed, skip processing
            ConnectionStatus connectionStatus = smartConnectManager.getConnectionStatus();
            if ((connectionStatus == ConnectionStatus.UNPROVISIONED) ||
                (connectionStatus == ConnectionStatus.PROVISIONING_FAILURE) ||
                (connectionStatus == ConnectionStatus.PROVISIONING_FAILURE_TIMESYNC) ||
                (connectionStatus == ConnectionStatus.PENDING))
            {
                // Reset cached frequency, so that when connection is established, 
                // we will immediately update the frequency based on current conditions and delays.
                lastScheduledFrequencySeconds = -1;

                logger.debug("SmartConnect is unprovisioned or provisioning failed, skipping frequency update");
                return;
            }
            // Else if SmartConnect is in a failure state, skip processing as well.
            else if ((connectionStatus == ConnectionStatus.CONNECTION_FAILURE) ||
                     (connectionStatus == ConnectionStatus.CERTIFICATE_FAILURE))
            {
                // Reset cached frequency, so that when connection is re-established, 
                // we will immediately update the frequency based on current conditions and delays.
                lastScheduledFrequencySeconds = -1;

                logger.debug("SmartConnect is in failure state {}, keeping hourly cadence",
                             connectionStatus);
                return;
            }

            // Determine desired SmartConnect data send frequency based on current state of UPS.  This determines whether in high frequency (2 minute) or normal (5 minute) state
            desiredFrequencySeconds = determineDesiredFrequencySeconds(upsStatusBitField, powerSystemErrorBitField, batterySystemErrorBitField, generalErrorBitField);

            logger.debug("Determined desired SmartConnect send frequency: {} seconds, last scheduled frequency: {} seconds", desiredFrequencySeconds, lastScheduledFrequencySeconds);

            // If no frequency change is needed
            if (lastScheduledFrequencySeconds == desiredFrequencySeconds)
            {
                logger.debug("Desired frequency {} same as last scheduled frequency, no update", desiredFrequencySeconds);
                return;
            }

            lastScheduledFrequencySeconds = desiredFrequencySeconds;

            // The initial delay is the current delay in sending telemetry data decreased by a natural delay.
            int initialDelaySeconds = IPCBESettings.SMARTCONNECT_SENDDATA_DELAY_SECONDS - NATURAL_DELAY_SECONDS;

            // Bounded below by 5 seconds.
            if (initialDelaySeconds < 5)
            {
                initialDelaySeconds = 5;
            }

            // Schedule (or re-schedule) the SmartConnect data sending action with the new frequency, still under
            // lock so that the last frequency scheduled is the one cached
            smartConnectManager.startSendingData(initialDelaySeconds, desiredFrequencySeconds);
        }

        logger.debug("SmartConnect send frequency updated to {} seconds", desiredFrequencySeconds);
    }

    @Override
    public ArrayList<String> getUsagesToBeMonitored() {
        // List of FQUNs this listener is interested in
        ArrayList<String> usagesToBeMonitored = new ArrayList<>(4);

        usagesToBeMonitored.add("2:4.A");   // UPS Bit Field BF
        usagesToBeMonitored.add("2:4.36");  // Power System Error Bit Field BF
        usagesToBeMonitored.add("2:4.34");  // Battery System Error Bit Field BF
        usagesToBeMonitored.add("2:4.38");  // General Error Bit Field BF
        
        return usagesToBeMonitored;
    }

    @Override
    public void setIsLynxDSP(boolean is_lynx) {
        // No platform-specific logic required here
    }

    /*
    * Determines the desired SmartConnect publish frequency based on the current UPS Parameters.
    * @param upsStatus The UPS Status bitfield.
    * @param powerSystemError The Power System Error bitfield.
    * @param batterySystemError The Battery System Error bitfield.
    * @param generalError The General Error bitfield.
    * @return The desired SmartConnect publish frequency in seconds.
    */
    private int determineDesiredFrequencySeconds(long upsStatus, long powerSystemError, long batterySystemError, long generalError)
    {
        logger.debug("Determining desired frequency with UPS status: {}, power system error: {}, battery system  error: {}, general error: {}",
                     upsStatus, powerSystemError, batterySystemError, generalError);

        // Default frequency to send data at 5 minute intervals, 
        final int NORMAL_FREQUENCY_SECONDS = 5 * 60;

        // High frequency to send data at 2-minute intervals, 
        final int CALL_FREQUENCY_SECONDS = 2 * 60;

        // Determine if we are in a high-frequency state based on UPS status bits
        boolean isHighFrequencyState = isBitSet(upsStatus, 4) ||
                                       isBitSet(upsStatus, 8) ||
                                       isBitSet(upsStatus, 32) ||
                                       isBitSet(upsStatus, 64);

        // Or, whether a fault event is currently raised
        boolean hasErrorCondition = isNonZero(powerSystemError) ||
                                     isNonZero(batterySystemError) ||
                                     isNonZero(generalError);


        logger.debug("isHighFrequencyState: {}, hasErrorCondition: {}", isHighFrequencyState, hasErrorCondition);

        if (isHighFrequencyState || hasErrorCondition)
            return CALL_FREQUENCY_SECONDS;

        return NORMAL_FREQUENCY_SECONDS;
    }

    private boolean isBitSet(long bitField, int bitMask)
    {
        if (bitField < 0) {
            return false;
        }
        return (bitField & bitMask) == bitMask;
    }

    private boolean isNonZero(long bitField)
    {
        return bitField > 0;
    }
}
