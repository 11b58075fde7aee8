package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource;

/**
 * Thrown when the UPS on the serial line does not answer in time.
 */
public class TimeoutException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TimeoutException(String aMessage)
	{
		super(aMessage);
	}
}
