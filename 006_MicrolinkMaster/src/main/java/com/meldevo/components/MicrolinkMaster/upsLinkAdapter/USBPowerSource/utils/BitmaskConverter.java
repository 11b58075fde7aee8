package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/**
 * BitmaskConverter is a converter which checks the status of a bit in a bitmask
 * integer. It returns a boolean corresponding to the result of the check. Note
 * that a BitmaskConverter can optionally wrap, and map the results, of a
 * ValueConverter which maps Enumerations. Recall that for ValueConverter the
 * Component value is the first field and device value is the second field, and
 * for the returned values it's the opposite. Also note that if a non-optional
 * BitmaskConverter is used when the a ValueConverter should be used, it will
 * cause the value to not convert properly.
 */

public class BitmaskConverter extends BaseConverter implements IConverter
{
	//-------------------
	// MEMBER DATA
	//-------------------
	private int theBitmask = 0;

	/**
	 * Optional inner converter. On GET the bit result is mapped through it. On SET the input is
	 * mapped back to a Boolean through it first.
	 */
	private IConverter theCompVC = null;

	//-------------------
	// METHODS
	//-------------------
	/**
	 * Constructor: BitmaskConverter - creates the converter with a plain
	 * bitmask check
	 * 
	 * @param aBitmask
	 */
	public BitmaskConverter(int aBitmask)
	{
		// With a multi-bit mask, every bit must be set for a true reading.
		theBitmask = aBitmask;
	}

	/**
	 * Constructor: BitmaskConverter - creates the converter which wraps a
	 * ValueConverter for additional enumerations
	 * 
	 * @param aBitmask
	 * @param aCompValues
	 * @param aDeviceValues
	 */
	public BitmaskConverter(int aBitmask, Object[] aCompValues, Object[] aDeviceValues)
	{
		this(aBitmask);
		theCompVC = new ValueConverter(aCompValues, aDeviceValues);
	};

	/**
	 * 
	 * Convert a value from Device format to Component format because a GET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 */
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		// Null or a non-Integer value throws rather than reading as false.
		if (aValue != null && aValue instanceof Integer)
		{
			returnValue = Boolean.FALSE;

			// Example: mask 0x06 with value 0x04 gives false, since only one of the two bits is
			// set. Value 0x0E gives true.
			if ((((Integer) aValue).intValue() & theBitmask) == theBitmask)
			{
				returnValue = Boolean.TRUE;
			}

			if (theCompVC != null)
			{
				returnValue = theCompVC.convertToComponentFormat(returnValue);
			}
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

	/**
	 * 
	 * Convert a value from Component format to Device format because a SET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 */
	public Object convertToDeviceFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		// The inner converter runs before the Boolean check, so its device values must be
		// Booleans.
		if (theCompVC != null)
		{
			aValue = theCompVC.convertToDeviceFormat(aValue);
		}

		if (aValue != null && aValue instanceof Boolean)
		{
			// Only the mask bits are produced and all other bits are 0. Example: mask 0x06 gives 6
			// for true and 0 for false.
			returnValue = (((Boolean) aValue) ? theBitmask : 0);
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

}
