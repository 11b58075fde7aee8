package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

/**
 * Thrown when the UPS does not support the requested usage or command.
 */
public class UnsupportedUsageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UnsupportedUsageException(String aMessage)
	{
		super(aMessage);
	}
}
