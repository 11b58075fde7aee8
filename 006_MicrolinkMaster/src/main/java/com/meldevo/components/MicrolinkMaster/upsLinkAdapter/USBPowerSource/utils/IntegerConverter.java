/*
 * Both directions accept only Integer and otherwise raise InvalidValueException. GET uses ten to
 * the exponent and SET uses ten to its negation, so the two undo each other only when neither one
 * has to round.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/**
 * Scales integers by ten to the exponent in both directions, rounding to the nearest integer.
 */
public class IntegerConverter extends BaseConverter implements IConverter
{
	//-------------------
	// MEMBER DATA
	//-------------------
	private Integer theExponent;

	//-------------------
	// METHODS
	//-------------------
	public IntegerConverter(Integer anExponent)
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
			// With exponent 1, 23 becomes 230. With exponent -1, 235 gives 23.5, which Math.round
			// rounds half up to 24.
			returnValue = new Integer((int) Math.round(((Integer) aValue).intValue() * factor));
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

		if (null != aValue && aValue instanceof Integer)
		{
			Double factor = Math.pow(10, theExponent.doubleValue() * -1);
			// With exponent -1, 24 becomes 240. So a reading of 235 that is read and then written
			// back returns as 240.
			returnValue = new Integer((int) Math.round(((Integer) aValue).intValue() * factor));
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

}
