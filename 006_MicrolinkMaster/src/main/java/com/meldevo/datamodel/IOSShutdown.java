package com.meldevo.datamodel;

/**
 * The agent's model of the shutdown of the protected system.
 */
public interface IOSShutdown
{
	/** @return the seconds the applications and the operating system need to shut down */
	public int getTotalAppAndOSShutdownDuration();
}
