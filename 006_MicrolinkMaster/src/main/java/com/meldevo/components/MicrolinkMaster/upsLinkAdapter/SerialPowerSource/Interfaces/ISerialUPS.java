package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

import java.io.IOException;

/**
 * The UPS on the serial line: each command is a short string such as "Q", "u", "-" or "@000", and
 * the UPS answers with one reply line.
 */
public interface ISerialUPS
{
	/**
	 * Sends the command and waits for the reply.
	 * @return the reply line, or null if the UPS gave no reply
	 */
	public String writeAndRead(String aCommand) throws IOException, TimeoutException, DeviceClosedException;

	/**
	 * Sends the command; with aWaitForReply false no reply is awaited and null is returned.
	 */
	public String writeAndRead(String aCommand, boolean aWaitForReply)
			throws IOException, TimeoutException, DeviceClosedException;
}
