package com.meldevo.m11.arch.storage;

/**
 * Thrown when a storage entry is missing or cannot be written.
 */
public class StorageEntryException extends Exception
{
	private static final long serialVersionUID = 1L;

	public StorageEntryException(String aMessage)
	{
		super(aMessage);
	}
}
