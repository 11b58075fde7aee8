package com.meldevo.datamodel;

/**
 * Raises and clears the agent's events.
 */
public interface IEventGenerator
{
    public void logBatteryLifeOkRaise();

    public void logBatteryLifeOkClear();

    public void logBatteryLifeNearEndRaise();

    public void logBatteryLifeNearEndClear();

    public void logBatteryLifeNearEndAckRaise();

    public void logBatteryLifeNearEndAckClear();

    public void logBatteryLifeExceededRaise();

    public void logBatteryLifeExceededClear();

    public void logBatteryLifeExceededAckRaise();

    public void logBatteryLifeExceededAckClear();
}
