package com.meldevo.datamodel;

/**
 * The agent's model of the UPS outlets.
 */
public interface IOutletSystem
{
	/** @return the outlet group the agent controls, or null if there is none */
	public ISwitchedOutletGroup getPCBEOutletGroup();
}
