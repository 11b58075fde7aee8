package com.meldevo.util;

import java.util.concurrent.TimeUnit;

/**
 * Waits for a set time.
 */
public class CountdownTimer
{
	private final long theDuration;
	private final TimeUnit theUnit;

	public CountdownTimer(long aDuration, TimeUnit aUnit)
	{
		theDuration = aDuration;
		theUnit = aUnit;
	}

	/**
	 * Sleeps for the whole time; an interrupt ends the wait early and stays set on the thread.
	 */
	public void sleep()
	{
		try
		{
			theUnit.sleep(theDuration);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
