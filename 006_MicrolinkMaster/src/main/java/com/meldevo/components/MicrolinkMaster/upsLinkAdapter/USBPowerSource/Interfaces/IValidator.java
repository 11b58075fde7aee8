/*
 * Declares a single yes-or-no check on whether a value is acceptable.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

public interface IValidator
{

	public boolean validateValue(Object aValue);
}
