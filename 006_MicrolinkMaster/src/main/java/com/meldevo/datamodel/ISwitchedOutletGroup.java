package com.meldevo.datamodel;

import java.util.List;

/**
 * A switched outlet group: the settings the UPS allows for it.
 */
public interface ISwitchedOutletGroup
{
	/** In seconds. */
	public void setAllowedTurnOffCountdownSettings(List<Integer> aValues);

	/** In seconds. */
	public void setAllowedTurnOnCountdownSettings(List<Integer> aValues);

	/** Battery capacity in percent. */
	public void setAllowedMinimumReturnSettings(List<Integer> aValues);
}
