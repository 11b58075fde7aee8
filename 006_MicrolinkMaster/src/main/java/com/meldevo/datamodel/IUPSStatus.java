package com.meldevo.datamodel;

/**
 * The agent's view of the UPS state, as the name of its state machine's current state, such as
 * "UPS_POWER_FAIL_STATE".
 */
public interface IUPSStatus
{
	public String getAgentHsmStatus();

	/** @return true if the agent's state machine is in the named state */
	public boolean isInAgentHsmStatus(String aStateName);
}
