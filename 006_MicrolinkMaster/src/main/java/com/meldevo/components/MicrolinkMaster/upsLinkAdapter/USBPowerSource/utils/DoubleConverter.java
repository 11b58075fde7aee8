/*
 * Converts device Integers to component Doubles on GET by multiplying them by ten to the exponent.
 * On SET it divides by the same power and rounds, so for exponent -1 a reading of 2305 becomes
 * 230.5 and goes back as 2305. A null value or a value of the wrong type raises
 * InvalidValueException.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

public class DoubleConverter extends BaseConverter implements IConverter
{
	//-------------------
	// MEMBER DATA
	//-------------------

	private Integer theExponent;

	//-------------------
	// METHODS
	//-------------------
	public DoubleConverter(Integer anExponent)
	{
		// The exponent must not be null, because both conversions unbox it.
		theExponent = anExponent;
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToComponentFormat(java.lang.Object)
	*/
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		if (null != aValue && aValue instanceof Integer)
		{
			// Example with exponent -1: the factor is 0.1, so 2305 becomes 230.5.
			Double factor = Math.pow(10, theExponent.doubleValue());
			returnValue = new Double(((Integer) aValue).doubleValue() * factor);
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToDeviceFormat(java.lang.Object)
	*/
	public Object convertToDeviceFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		if (null != aValue && aValue instanceof Double)
		{
			// Negating the exponent undoes the GET scaling. With exponent -1, 230.46 times 10 is
			// 2304.6, which rounds to 2305.
			Double factor = Math.pow(10, theExponent.doubleValue() * -1);
			returnValue = new Integer((int) Math.round(((Double) aValue).doubleValue() * factor));
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

}
