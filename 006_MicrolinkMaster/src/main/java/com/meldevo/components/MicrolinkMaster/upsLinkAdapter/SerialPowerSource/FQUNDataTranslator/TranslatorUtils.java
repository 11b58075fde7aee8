package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helpers shared by the serial translators.
 */
public class TranslatorUtils
{
	private static final Logger theLogger = LogManager.getLogger(TranslatorUtils.class);

	/**
	 * Changes a setting of the UPS: reads it with aCommand, then steps it with "-" until it
	 * reads aTarget.
	 * @return true once the setting reads aTarget; false on a null or "NO" reply, or when the
	 *         values cycle back to the start without meeting aTarget
	 */
	public static boolean editSetting(IFQUIDDataTranslator aTranslator, String aCommand, ISerialUPS ups,
			String aTarget) throws IOException, TimeoutException, DeviceClosedException
	{
		String start = aTranslator.read(ups, aCommand);
		String current = start;

		while ((current != null) && !current.equals(aTarget))
		{
			String reply = ups.writeAndRead("-");
			if ((reply == null) || reply.equals("NO"))
			{
				theLogger.error("UPS refused to step setting " + aCommand + ": " + reply);
				return false;
			}
			current = aTranslator.read(ups, aCommand);
			if (start.equals(current))
			{
				theLogger.error("Value " + aTarget + " is not allowed for setting " + aCommand);
				return false;
			}
		}
		return (current != null);
	}

	/**
	 * @return the hex reply as a decimal string ("18" gives "24"), or null if it is not hex
	 */
	public static String convertHexToDecimal(String aHex)
	{
		try
		{
			return String.valueOf(Integer.parseInt(aHex.trim(), 16));
		}
		catch (NullPointerException | NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * @return true if bit aBit (0 is the lowest) of the decimal value is set; false for null
	 */
	public static boolean checkIfBitSet(String aDecimal, int aBit)
	{
		if (aDecimal == null)
		{
			return false;
		}
		return ((Integer.parseInt(aDecimal) >> aBit) & 1) == 1;
	}
}
