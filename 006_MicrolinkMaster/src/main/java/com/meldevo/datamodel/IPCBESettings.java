package com.meldevo.datamodel;

import java.util.Locale;

/**
 * The agent's own settings.
 */
public interface IPCBESettings
{
	/** Delay, in seconds, before the agent sends its data to SmartConnect. */
	public static final int SMARTCONNECT_SENDDATA_DELAY_SECONDS = 60;

	/** @return the locale the agent shows its texts in */
	public Locale getLocale();
}
