package com.meldevo.datamodel;

import java.util.List;

/**
 * The agent's model of the UPS battery.
 */
public interface IBatterySystem
{
	/** The low runtime warning settings the UPS allows, in seconds. */
	public void setSelectedLowRuntimeWarningSettingValueNames(List<Integer> aValues);
}
