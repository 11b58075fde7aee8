package com.meldevo.util;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;

import java.util.HashMap;

/**
 * Gives the UPS adapters their permanent storage: entries kept in memory for the life of the
 * process.
 */
public enum UpslinkAdapterPermanentStorageFactory
{
	INSTANCE;

	private IPermanentStorage theStorage = null;

	public synchronized IPermanentStorage get()
	{
		if (theStorage == null)
		{
			theStorage = new Storage();
		}
		return theStorage;
	}

	/**
	 * Entries keyed by component id and key.
	 */
	private static class Storage implements IPermanentStorage
	{
		private final HashMap<String, Object> theEntries = new HashMap<>();

		@Override
		public synchronized Object readData(ComponentID aComponentId, String aKey) throws StorageEntryException
		{
			String key = aComponentId + "/" + aKey;
			if (!theEntries.containsKey(key))
			{
				throw new StorageEntryException("No entry " + key);
			}
			return theEntries.get(key);
		}

		@Override
		public synchronized void writeData(ComponentID aComponentId, String aKey, Object aValue)
				throws StorageEntryException
		{
			theEntries.put(aComponentId + "/" + aKey, aValue);
		}
	}
}
