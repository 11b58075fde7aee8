package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

/**
 * Thrown when the device link to the UPS is closed.
 */
public class DeviceClosedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DeviceClosedException(String aMessage)
	{
		super(aMessage);
	}
}
