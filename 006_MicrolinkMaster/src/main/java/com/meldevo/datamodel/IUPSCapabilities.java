package com.meldevo.datamodel;

/**
 * What the agent knows about the kind of UPS.
 */
public interface IUPSCapabilities
{
	/** @return true for a consumer-level Back-UPS */
	public boolean isBackUPS();
}
