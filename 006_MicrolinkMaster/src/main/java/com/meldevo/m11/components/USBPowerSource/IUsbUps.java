package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;

/**
 * A UPS on USB, addressed by HID usage strings "page:collection:usagePage:usage", for example
 * "0x84:0x02:0x85:0xD0". The type argument is 0 for a string, 1 for an integer and 2 for a
 * boolean value.
 */
public interface IUsbUps
{
	/**
	 * @return the value as String, Integer or Boolean by aType, or null if the UPS has no such
	 *         usage
	 */
	public Object get(String aUsage, int aType) throws DeviceClosedException;

	/**
	 * @return true if the UPS took the value
	 */
	public boolean set(String aUsage, String aValue, int aType);

	/**
	 * @param anIndex 0 for the minimum, 1 for the maximum
	 * @return the bound, or null if the usage has no range
	 */
	public Integer getRange(String aUsage, int anIndex);
}
