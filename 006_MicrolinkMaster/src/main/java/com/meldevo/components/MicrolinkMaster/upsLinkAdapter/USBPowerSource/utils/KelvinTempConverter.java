package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;

public class KelvinTempConverter extends FloatConverter
{
	/**
	 * Offset between Kelvin and Celsius as used here: 273.1, not 273.15.
	 */
	public static final float cKelvinOffset = 273.1f;

	public KelvinTempConverter(Integer anExponent)
	{
		super(anExponent);
	}

	/**
	 * Convert a value from Device format (Kelvin) to Component format because a GET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 */
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		// Scaling runs first, and the offset is then taken from the scaled value. Example:
		// exponent -1 and 2981 give 298.1, then 25.0.
		returnValue = super.convertToComponentFormat(aValue);
		if (returnValue != null && returnValue instanceof Float)
		{
			Float convertedValue = (Float) returnValue;
			convertedValue = new Float(convertedValue.floatValue() - cKelvinOffset);
			returnValue = convertedValue;
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

	/**
	 * Convert a value from Component format to Device format (Kelvin) because a SET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 */
	public Object convertToDeviceFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		if (aValue != null && aValue instanceof Float)
		{
			Float convertedValue = (Float) aValue;
			// The offset is added before the parent scales. This is the GET path in reverse order.
			convertedValue = new Float(convertedValue.floatValue() + cKelvinOffset);
			returnValue = super.convertToDeviceFormat(convertedValue);
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}
}
