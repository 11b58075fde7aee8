package com.meldevo.m11.arch;

/**
 * Identifies a data object of a component; its text form is the key used to query the device.
 */
public class ObjectId
{
	private final String theId;

	public ObjectId(String anId)
	{
		theId = anId;
	}

	@Override
	public boolean equals(Object anOther)
	{
		return (anOther instanceof ObjectId) && theId.equals(((ObjectId) anOther).theId);
	}

	@Override
	public int hashCode()
	{
		return theId.hashCode();
	}

	@Override
	public String toString()
	{
		return theId;
	}
}
