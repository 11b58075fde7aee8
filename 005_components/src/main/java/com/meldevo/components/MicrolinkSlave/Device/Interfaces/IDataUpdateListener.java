package com.meldevo.components.MicrolinkSlave.Device.Interfaces;

import java.util.ArrayList;

/**
 * Told when a MicroLink join value it subscribed for has been updated.
 */
public interface IDataUpdateListener
{
    /**
     * Called when a MicroLink join value we subscribed for has been updated.
     *
     * @param fqun the updated join
     * @param intended_fqun_signal the join id of the actual signal value
     * @param newValue the updated value
     * @param oldValue the previous value
     */
    public void dataUpdate(String fqun, String intended_fqun_signal, Object newValue, Object oldValue);

    /**
     * @return the joins the listener subscribes for
     */
    public ArrayList<String> getUsagesToBeMonitored();

    /**
     * Tells the listener whether the monitored agent is a Lynx or a DSP.
     */
    public void setIsLynxDSP(boolean isLynx);
}
