package com.meldevo.util;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Gives the UPS adapters their permanent storage. The entries are kept in the file named by the
 * system property upslink.storage.file, or in memory for the life of the process when it is not
 * set.
 */
public enum UpslinkAdapterPermanentStorageFactory
{
	INSTANCE;

	public static final String STORAGE_FILE_PROPERTY = "upslink.storage.file";

	private IPermanentStorage theStorage = null;

	public synchronized IPermanentStorage get()
	{
		if (theStorage == null)
		{
			String fileName = System.getProperty(STORAGE_FILE_PROPERTY);
			theStorage = new Storage((fileName == null) ? null : new File(fileName));
		}
		return theStorage;
	}

	/**
	 * Entries keyed by component id and key; written through to the file, if any, on every
	 * change.
	 */
	private static class Storage implements IPermanentStorage
	{
		private final File theFile;
		private HashMap<String, Object> theEntries = new HashMap<>();

		@SuppressWarnings("unchecked")
		Storage(File aFile)
		{
			theFile = aFile;
			if ((theFile != null) && theFile.isFile())
			{
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(theFile)))
				{
					theEntries = (HashMap<String, Object>) in.readObject();
				}
				catch (IOException | ClassNotFoundException e)
				{
					throw new IllegalStateException("Cannot read permanent storage " + theFile, e);
				}
			}
		}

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
			if (theFile != null)
			{
				try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(theFile)))
				{
					out.writeObject(theEntries);
				}
				catch (IOException e)
				{
					throw new StorageEntryException("Cannot write " + theFile + ": " + e.getMessage());
				}
			}
		}
	}
}
