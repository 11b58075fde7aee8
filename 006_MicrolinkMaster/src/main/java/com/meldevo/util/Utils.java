package com.meldevo.util;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Conversions between MicroLink data packets and numbers, and rate-limited logging.
 */
public class Utils
{
	/** A repeated message is logged on its first and then on every LOG_THRESHOLD-th occurrence. */
	private static final int LOG_THRESHOLD = 100;

	private static final Map<String, Integer> theLogCounts = new ConcurrentHashMap<>();

	/**
	 * @param aData bytes, high byte first: {1, 44} gives 300
	 * @return the value, or null if aData is null, empty, longer than four bytes or holds a
	 *         char above 0xFF
	 */
	public static Integer convertCharArrayToInteger(char[] aData)
	{
		if ((aData == null) || (aData.length == 0) || (aData.length > 4))
		{
			return null;
		}
		int value = 0;
		for (char c : aData)
		{
			if (c > 0xFF)
			{
				return null;
			}
			value = (value << 8) | c;
		}
		return Integer.valueOf(value);
	}

	/**
	 * @return the position of the lowest set bit of the packet's value, or null if none is set
	 */
	public static Integer convertCharArrayToBitPosition(char[] aData)
	{
		Integer value = convertCharArrayToInteger(aData);
		if ((value == null) || (value.intValue() == 0))
		{
			return null;
		}
		return Integer.valueOf(Integer.numberOfTrailingZeros(value.intValue()));
	}

	/**
	 * @return the positions of the set bits among the lowest aNumberOfBits, in rising order:
	 *         0x4184 gives {2, 7, 8, 14}
	 */
	public static int[] convertuLBitfieldToArrayOfEnabledBits(Integer aValue, int aNumberOfBits)
	{
		int value = (aValue == null) ? 0 : aValue.intValue();
		return IntStream.range(0, Math.min(aNumberOfBits, 32))
				.filter(bit -> ((value >>> bit) & 1) == 1).toArray();
	}

	/**
	 * @return true if every bit of aMask is set in aValue; false for null
	 */
	public static boolean isBitSet(Integer aValue, int aMask)
	{
		return (aValue != null) && ((aValue.intValue() & aMask) == aMask);
	}

	/**
	 * Logs a message that may repeat on every poll: the first time, then once per LOG_THRESHOLD
	 * occurrences until resetlogThreshold is called for it.
	 */
	public static void logWithThreshold(Logger aLogger, Level aLevel, String aMessage)
	{
		int count = theLogCounts.merge(aMessage, 1, Integer::sum);
		if ((count % LOG_THRESHOLD) == 1)
		{
			aLogger.log(aLevel, aMessage + ((count > 1) ? " (repeated " + count + " times)" : ""));
		}
	}

	/**
	 * Starts the count of a message again, so its next occurrence is logged.
	 */
	public static void resetlogThreshold(String aMessage)
	{
		theLogCounts.remove(aMessage);
	}
}
