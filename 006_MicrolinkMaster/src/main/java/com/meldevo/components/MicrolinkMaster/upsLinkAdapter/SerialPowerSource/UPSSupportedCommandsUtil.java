package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * What a self-describing UPS on the serial line says about itself: the commands it supports and
 * the values it allows for each setting. The power source stores the description when it
 * connects; until then (or for a UPS that does not describe itself) nothing is known.
 */
public class UPSSupportedCommandsUtil
{
	/**
	 * SUPPORTED and UNSUPPORTED answer for a self-describing UPS; NOT_SELF_DESCRIBING when the
	 * UPS gave no description, so the series file decides.
	 */
	public enum Command
	{
		SUPPORTED,
		UNSUPPORTED,
		NOT_SELF_DESCRIBING
	}

	/** Command characters of the described UPS; null while no description is stored. */
	private static String theSupportedCommands = null;

	private static final Map<Character, Vector<String>> theAllowedValues = new HashMap<>();

	/**
	 * Stores the description of the connected UPS, replacing any earlier one.
	 * @param aSupportedCommands the command characters the UPS supports
	 * @param anAllowedValues the allowed values of each setting, by its command character
	 */
	public static synchronized void setUPSDescription(String aSupportedCommands,
			Map<Character, ? extends List<String>> anAllowedValues)
	{
		theSupportedCommands = aSupportedCommands;
		theAllowedValues.clear();
		for (Map.Entry<Character, ? extends List<String>> entry : anAllowedValues.entrySet())
		{
			theAllowedValues.put(entry.getKey(), new Vector<>(entry.getValue()));
		}
	}

	/**
	 * @return a copy of the values the UPS allows for the setting, empty if none are known
	 */
	public static synchronized Vector<String> getAvailableCommands(char aSetting)
	{
		Vector<String> values = theAllowedValues.get(Character.valueOf(aSetting));
		return (values == null) ? new Vector<>() : new Vector<>(values);
	}

	public static synchronized Command checkDynamicCommandSupport(String aCommand)
	{
		if (theSupportedCommands == null)
		{
			return Command.NOT_SELF_DESCRIBING;
		}
		return theSupportedCommands.contains(aCommand) ? Command.SUPPORTED : Command.UNSUPPORTED;
	}
}
