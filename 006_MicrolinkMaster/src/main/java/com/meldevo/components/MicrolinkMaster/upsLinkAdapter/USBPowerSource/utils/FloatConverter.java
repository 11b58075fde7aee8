/*
 * Converts device Integers to component Floats on GET by scaling them by ten to the exponent. On
 * SET it reverses the scaling and rounds to an Integer. KelvinTempConverter extends these methods.
 * A null value or a value of the wrong type raises InvalidValueException.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

public class FloatConverter extends BaseConverter implements IConverter
{
	//-------------------
	// MEMBER DATA
	//-------------------

	private Integer theExponent;

	//-------------------
	// METHODS
	//-------------------
	public FloatConverter(Integer anExponent)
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
			Double factor = Math.pow(10, theExponent.doubleValue());
			// The factor is narrowed to float, so the product has float precision. With exponent
			// -2, 1234 gives about 12.34.
			returnValue = new Float(((Integer) aValue).floatValue() * factor.floatValue());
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

		if (null != aValue && aValue instanceof Float)
		{
			// SET accepts only Float and widens it to double before scaling. With exponent -2,
			// 12.34f times 100 is about 1233.99997, which rounds to 1234.
			Double factor = Math.pow(10, theExponent.doubleValue() * -1);
			returnValue = new Integer((int) Math.round(((Float) aValue).doubleValue() * factor));
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

}
