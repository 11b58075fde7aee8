/*
 * Extends the yes-or-no check with a list of allowed values.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

public interface IValueValidator extends IValidator
{

	public Object[] getAllowedValues();
}
