package com.meldevo.components.MicrolinkMaster.data;

/**
 * This interface represents the client callbacks when a Usage file
 * is loaded.
 * 
 *
 */
public interface IUsageCallback {
    
	/**
	 * This method will be called when a MicroLink device
	 * has responded to a request.
	 * 
	 * @param aUsage The usage of the device that responded.
	 */
	public abstract void update(final Usage aUsage);
	
	/**
	 * This method will be called when a MicroLink slave device
	 * has responded to a request.
	 * 
	 * @param aUsage The usage of the slave device that responded.
	 */
	public abstract void slaveUpdate(final Usage aUsage);

}
