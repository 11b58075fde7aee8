package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.m11.arch.component.ComponentID;

import java.io.IOException;

/**
 * Reads, writes and queries the range of one MicroLink data item on a UPS on the serial line.
 */
public interface IFQUIDDataTranslator
{
	ComponentID MICROLINKPOWERSOURCE_COMPONENT_ID = new ComponentID("MicroLinkPowerSource");

	/** Reply of the UPS to a command it does not support. */
	String NOT_AVAILABLE = "NA";

	public IMicroLinkDataType readData(ISerialUPS ups) throws Exception;

	/**
	 * @param data the value to write, high byte first
	 */
	public boolean writeData(ISerialUPS ups, char[] data) throws IOException, DeviceClosedException;

	/**
	 * @return Integer[]{min, max}, or null when the data item has no range
	 */
	public default Integer[] getRange(ISerialUPS ups)
	{
		return null;
	}

	/**
	 * Sends a read command.
	 * @return the reply, or null if the UPS gave none or does not support the command
	 */
	public default String read(ISerialUPS ups, String aCommand)
			throws IOException, TimeoutException, DeviceClosedException
	{
		String reply = ups.writeAndRead(aCommand);
		return NOT_AVAILABLE.equals(reply) ? null : reply;
	}
}
