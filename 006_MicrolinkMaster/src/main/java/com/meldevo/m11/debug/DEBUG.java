package com.meldevo.m11.debug;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Debug trace output.
 */
public class DEBUG
{
	private static final Logger theLogger = LogManager.getLogger(DEBUG.class);

	public static void Trace(String aMessage)
	{
		theLogger.trace(aMessage);
	}
}
