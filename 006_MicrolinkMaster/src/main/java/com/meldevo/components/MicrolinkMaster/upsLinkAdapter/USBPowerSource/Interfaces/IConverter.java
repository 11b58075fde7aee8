package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.InvalidValueException;

/**
 * 
 * All Converters, from components to data objects and data objects to
 * components, will implement these methods.
 * 
 */

public interface IConverter
{
	/**
	 * Convert a value from Component format to Device format because a SET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 * @throws InvalidValueException if the value cannot be converted
	 */
	public Object convertToDeviceFormat(Object aValue) throws InvalidValueException;

	/**
	 * Convert a value from Device format to Component format because a GET is
	 * taking place
	 * 
	 * @param aValue value to convert
	 * @return converted Value
	 * @throws InvalidValueException if the value cannot be converted
	 */
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException;
}
