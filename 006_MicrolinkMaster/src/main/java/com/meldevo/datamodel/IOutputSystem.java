package com.meldevo.datamodel;

import java.util.List;

/**
 * The agent's model of the UPS output.
 */
public interface IOutputSystem
{
	/** The high transfer voltages the UPS allows. */
	public void setSelectedHighVoltageSettingValueNames(List<Integer> aValues);

	/** The low transfer voltages the UPS allows. */
	public void setSelectedLowVoltageSettingValueNames(List<Integer> aValues);
}
