package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;

/**
 * Entries kept for a component across restarts, by key.
 */
public interface IPermanentStorage
{
	/**
	 * @throws StorageEntryException if the component has no entry under aKey
	 */
	public Object readData(ComponentID aComponentId, String aKey) throws StorageEntryException;

	/**
	 * @throws StorageEntryException if the entry cannot be stored
	 */
	public void writeData(ComponentID aComponentId, String aKey, Object aValue) throws StorageEntryException;
}
