package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;

/**
 * 
 * This interface is used to hold configuration information about devices or
 * device collections.
 * 
 */

public interface IConfiguration
{

	/**
	 * Set the permanent storage. This is only a container for object storage
	 * 
	 * @param aPermanentStorage
	 */
	public void setPermanentStorage(IPermanentStorage aPermanentStorage);

	/**
	 * Return the permanent storage
	 * 
	 * @return
	 */
	public IPermanentStorage getPermanentStorage();

	/**
	 * Set the component id for the component that owns the storage
	 * 
	 * @param aComponentId
	 */
	public void setComponentId(ComponentID aComponentId);

	/**
	 * Return the component id
	 * 
	 * @return
	 */
	public ComponentID getComponentId();
}
