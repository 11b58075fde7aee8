package com.meldevo.datamodel;

/**
 * Sends the agent's data to SmartConnect.
 */
public interface ISmartConnectManager
{
    public ConnectionStatus getConnectionStatus();

    /**
     * Sends the data every periodSeconds, the first time after initialDelaySeconds, in place of
     * any earlier schedule.
     */
    public void startSendingData(int initialDelaySeconds, int periodSeconds);
}
