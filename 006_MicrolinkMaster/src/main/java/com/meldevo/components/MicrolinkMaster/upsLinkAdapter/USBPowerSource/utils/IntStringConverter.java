/*
 * Maps device Integers to their decimal String on GET and parses Strings back into Integers on
 * SET. A null value or a value of the wrong type raises InvalidValueException.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

public class IntStringConverter extends BaseConverter implements IConverter
{
	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToComponentFormat(java.lang.Object)
	*/
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		if (aValue != null && aValue instanceof Integer)
		{
			// Example: 42 becomes "42", and -7 becomes "-7".
			returnValue = aValue.toString();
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
		Integer returnValue = null;

		if (aValue != null && aValue instanceof String)
		{
			try
			{
				// Parsing allows a leading sign only, so "+42" works but " 42" or "4.2" throws
				// NumberFormatException. That exception is wrapped in InvalidValueException with
				// the cause kept.
				returnValue = new Integer((String) aValue);
			}
			catch (NumberFormatException e1)
			{
				throw new InvalidValueException(e1.getMessage(), e1);
			}
		}
		else
		{
			throw new InvalidValueException();
		}
		return returnValue;
	}
}
