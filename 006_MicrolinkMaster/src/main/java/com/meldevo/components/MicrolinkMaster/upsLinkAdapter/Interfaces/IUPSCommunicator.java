package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces;

/**
 * Queries the connected UPS for the converters and validators, by object id.
 */
public interface IUPSCommunicator
{
	/**
	 * @return the range of the object as Integer[]{low, high}, or null if it has none
	 */
	public Object queryRange(String anOid);

	/**
	 * @return the current value of the object, or null if the UPS gives none
	 */
	public Object queryDevice(String anOid);
}
