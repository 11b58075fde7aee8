package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.DataObjectUtils;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

import java.util.Date;

/**
 * Converts between the device's integer date and java.util.Date through DataObjectUtils.
 */
public class DateConverter extends BaseConverter implements IConverter
{

	/**
	 * Convert a value from Device format to Component format because a GET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 */
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		// instanceof is false for null, so null also throws.
		if (aValue instanceof Integer)
		{

			returnValue = DataObjectUtils.makeDateFromUSB((Integer) aValue);
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

	/**
	 * Convert a value from Component format to Device format because a SET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 */
	public Object convertToDeviceFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		// A null or non-Date value throws.
		if (aValue instanceof Date)
		{
			returnValue = DataObjectUtils.makeDateIntoUSB((Date) aValue);
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

}
