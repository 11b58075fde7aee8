package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

/**
 * Thrown when a wait for the device was interrupted.
 */
public class InterruptException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InterruptException(String aMessage)
	{
		super(aMessage);
	}
}
