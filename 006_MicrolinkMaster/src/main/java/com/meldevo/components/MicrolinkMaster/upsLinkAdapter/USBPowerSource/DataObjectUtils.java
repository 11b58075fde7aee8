package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for USB data values: the USB power-device date, and classes of strings.
 */
public class DataObjectUtils
{
	/**
	 * @param aUsbDate ((year - 1980) << 9) | (month << 5) | day, so 0x5A21 is 2025-01-01
	 * @return that day at midnight, local time
	 */
	public static Date makeDateFromUSB(Integer aUsbDate)
	{
		int value = aUsbDate.intValue();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(1980 + (value >> 9), ((value >> 5) & 0x0F) - 1, value & 0x1F);
		return calendar.getTime();
	}

	/**
	 * @return the day of aDate, local time, as a USB power-device date
	 */
	public static Integer makeDateIntoUSB(Date aDate)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(aDate);
		return Integer.valueOf(((calendar.get(Calendar.YEAR) - 1980) << 9)
				| ((calendar.get(Calendar.MONTH) + 1) << 5) | calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** @return true for a non-empty string of the letters A-Z and a-z */
	public static boolean isAlphaString(String aString)
	{
		return matches(aString, "[A-Za-z]+");
	}

	/** @return true for a non-empty string of the digits 0-9 */
	public static boolean isNumericString(String aString)
	{
		return matches(aString, "[0-9]+");
	}

	/** @return true for a non-empty string of letters A-Z, a-z and digits 0-9 */
	public static boolean isAlphaNumericString(String aString)
	{
		return matches(aString, "[A-Za-z0-9]+");
	}

	/** @return true for a non-empty string of the hex digits 0-9, a-f and A-F */
	public static boolean isHexString(String aString)
	{
		return matches(aString, "[0-9A-Fa-f]+");
	}

	/** @return true for a decimal number with an optional sign and fraction, such as "-12.5" */
	public static boolean isDecimalString(String aString)
	{
		return matches(aString, "[+-]?[0-9]+(\\.[0-9]+)?");
	}

	private static boolean matches(String aString, String aPattern)
	{
		return (aString != null) && aString.matches(aPattern);
	}
}
