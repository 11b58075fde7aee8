package com.meldevo.components.listener;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.AgentHSM.StateTransitionSignal;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.interfaces.IAgentHsmStateTransitionListener;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class listens for change event on battery join of MicrolinkSlave and generate events 
 */
public class BatteryChangeListener implements IDataUpdateListener, IAgentHsmStateTransitionListener
{
    private static Logger theLogger = LogManager.getLogger(BatteryChangeListener.class);

    private static final long kInvalidValue = -1;

    private IEventGenerator theEventGenerator;
    private static final Object theMonitoredValuesLock = new Object();

    private static final String kLifeTimeStatus_BF = "02:74";

    private long thePrevLifeTimeStatus_BFValue = kInvalidValue;


    /**
     * Create init state monitor and register
     */
    public BatteryChangeListener(IAgentHsm theIAgentHsm) 
    {
        resetTheMonitoredValues();

        if (theIAgentHsm != null)
        {
            theIAgentHsm.registerStateChangeListener(this);
        }
    }

    
    /**
     * Called when a MicroLink join value we subscribed for has been updated.
     *
     * @param fqun the updated join
     * @param intended_fqun_signal the join id of the actual signal value
     * @param newValue the updated value
     * @param oldValue the previous value
     */
    public void dataUpdate(String fqun, String intended_fqun_signal, Object newValue, Object oldValue)
    {
        generateEvents(fqun, intended_fqun_signal, newValue);
    }


    /**
     * Gets the set of joins the implementor is interested in.
     *
     * @return a set of join ids
     */
    public ArrayList<String> getUsagesToBeMonitored()
    {
        ArrayList<String> theUsages = new ArrayList<String>(1);

        theUsages.add(kLifeTimeStatus_BF);

        return theUsages; 
    }


    /**
     * Tells this class whether the monitored agent is a Lynx or a DSP.
     * No platform-specific handling is needed here.
     * 
     * @param isLynx whether this is a connection to a Lynx or DSP.
     */
    public void setIsLynxDSP(boolean isLynx)
    {
        
    } 


    /**
     * Reset the valid measurements to 'No valid measurement'.
     */
    private void resetTheMonitoredValues()
    {
        synchronized (theMonitoredValuesLock)
        {
            thePrevLifeTimeStatus_BFValue = kInvalidValue;
        }
    }


    /**
    * Generate event based on joins the implementor is interested in update value
    * @param fqun The FQUN to which the monitored signal belongs.
    * @param intended_fqun_signal The join id of the actual signal value.
    * @param newValueOb The value of the monitor-ed signal.
    */
    private void generateEvents(String fqun, String intended_fqun_signal, Object newValueOb)
    {
        // check and generate any necessary events.
        // protected by mutex as new value update could occur even in here.
        synchronized (theMonitoredValuesLock)
        {
            if (intended_fqun_signal.equalsIgnoreCase(kLifeTimeStatus_BF))
            {
                generateLifeTimeStatus_BF_Events(fqun, intended_fqun_signal, newValueOb);
            }
        }
    }


    /**
     * Generate event for battery live cycle
     * @param fqun The FQUN to which the monitored signal belongs.
     * @param intended_fqun_signal The join id of the actual signal value.
     * @param newValueOb The value of the monitor-ed signal.
     */
    private void generateLifeTimeStatus_BF_Events(String fqun, String intended_fqun_signal, Object newValueOb)
    {
        if (theEventGenerator == null)
        {
            theEventGenerator = (IEventGenerator) DataModelRegistry.getDataModel(IEventGenerator.class);

            if (theEventGenerator == null)
            {
                theLogger.error("Cannot retrieve EventGenerator Data Model from DataModelRegistry!");
            }
        }

        // Can only expect certain properties of the passed in Object
        // if we know it's what we expected.  So check it has the expected
        // class.
        if ((theEventGenerator != null) && (newValueOb instanceof Long))
        {
            long newValue = (Long) newValueOb;
            if (newValueOb.equals(thePrevLifeTimeStatus_BFValue) == false)
            {
                theLogger.info(String.format("LifeTimeStatus_BF (%s) changed from %s to %s",
                        fqun, thePrevLifeTimeStatus_BFValue, newValue));

                // Life is good, clear the other battery life events.
                if (testBitfieldBit(newValue, 0x01))
                {
                    theEventGenerator.logBatteryLifeNearEndClear(); 
                    theEventGenerator.logBatteryLifeNearEndAckClear(); 
                    theEventGenerator.logBatteryLifeExceededClear(); 
                    theEventGenerator.logBatteryLifeExceededAckClear(); 

                    theEventGenerator.logBatteryLifeOkRaise();

                    theLogger.debug("Battery Life OK.");
                }
                else if (testBitfieldBit(newValue, 0x02))
                {
                    theEventGenerator.logBatteryLifeOkClear();
                    theEventGenerator.logBatteryLifeNearEndAckClear();
                    theEventGenerator.logBatteryLifeExceededClear(); 
                    theEventGenerator.logBatteryLifeExceededAckClear(); 

                    theEventGenerator.logBatteryLifeNearEndRaise(); 

                    theLogger.debug("Battery Life Near End.");
                }
                else if (testBitfieldBit(newValue, 0x04))
                {
                    theEventGenerator.logBatteryLifeOkClear();
                    theEventGenerator.logBatteryLifeNearEndClear();
                    theEventGenerator.logBatteryLifeNearEndAckClear(); 
                    theEventGenerator.logBatteryLifeExceededAckClear(); 

                    theEventGenerator.logBatteryLifeExceededRaise(); 

                    theLogger.debug("Battery Life Exceeded.");
                }
                else if (testBitfieldBit(newValue, 0x08))
                {
                    theEventGenerator.logBatteryLifeOkClear();
                    theEventGenerator.logBatteryLifeNearEndClear(); 
                    theEventGenerator.logBatteryLifeExceededClear();
                    theEventGenerator.logBatteryLifeExceededAckClear();

                    theEventGenerator.logBatteryLifeNearEndAckRaise(); 

                    theLogger.debug("Battery Life Near End Acknowledged.");
                }
                else if (testBitfieldBit(newValue, 0x10))
                {
                    theEventGenerator.logBatteryLifeOkClear();
                    theEventGenerator.logBatteryLifeNearEndClear(); 
                    theEventGenerator.logBatteryLifeNearEndAckClear();
                    theEventGenerator.logBatteryLifeExceededClear();

                    theEventGenerator.logBatteryLifeExceededAckRaise(); 

                    theLogger.debug("Battery Life Exceeded Acknowledged.");
                }
            } 
            
            thePrevLifeTimeStatus_BFValue = newValue;
        }
        else
        {
            theLogger.error("Expected a long value for LifeTimeStatus_BF");
        }
    }


    /**
    * Resets the monitored values when communication is lost.
    */
    public void stateTransitionNotify(StateTransitionSignal signal)
    {
        if (signal == StateTransitionSignal.XXX_TO_NO_COMM)
        {
            theLogger.debug("BatteryChangeListener - received no comms signal resetting monitored values.");

            resetTheMonitoredValues();
        }
    }


    /**
     * Tests whether all bits of the mask are set in the value.
     */
    private boolean testBitfieldBit(long value, long mask)
    {
        return ((value & mask) == mask);
    }
}
