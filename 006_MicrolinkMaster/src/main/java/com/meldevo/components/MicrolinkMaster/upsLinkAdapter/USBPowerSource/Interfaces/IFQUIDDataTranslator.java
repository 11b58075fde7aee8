/*
 * Declares how data is read from a USB UPS as an IMicroLinkDataType, how raw char data is written
 * to it, and how its range is fetched as an Integer array, and it also holds shared key strings
 * with their default and bounds values.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

public interface IFQUIDDataTranslator
{

	/**
	 * Shared ComponentID constant built from a fixed name.
	 */
	ComponentID MICROLINKPOWERSOURCE_COMPONENT_ID = new ComponentID("MicroLinkPowerSource");

	//Turn off delay (in seconds)
	String BACKUPS_TURN_OFF_DELAY_KEY = "BackUPSTurnOffDelay";
	/**
	 * The default 120 lies inside the inclusive bounds of 60 to 240 given next.
	 */
	int BACKUPS_DEFAULT_TOFFD = 120;
	int BACKUPS_MIN_TOFFD = 60;
	int BACKUPS_MAX_TOFFD = 240;

	//Low runtime warning threshold (in seconds)
	String BACKUPS_LOW_RUNTIME_WARNING_KEY = "BackUPSLowRuntimeWarning";
	/**
	 * The default 180 lies inside the bounds of 120 to 480 given next.
	 */
	int BACKUPS_DEFAULT_LOW_RUNTIME_WARNING = 180;
	int BACKUPS_MIN_LOW_RUNTIME_WARNING = 120;
	int BACKUPS_MAX_LOW_RUNTIME_WARNING = 480;
	/**
	 * A larger alternative upper bound, above the ordinary maximum of 480.
	 */
	int BACKUPS_MAX_LONG_RUN_LOW_RUNTIME_WARNING = 7200; // 2 hours

	/**
	 * Callers must handle any of the three declared exceptions.
	 */
	public IMicroLinkDataType readData(IUsbUps aUsbUps) throws InvalidValueException,
			DeviceClosedException, UnsupportedUsageException;

	public boolean writeData(IUsbUps aUsbUps, char[] data);

	public Integer[] getRange(IUsbUps aUsbUps);
}
