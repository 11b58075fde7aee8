package com.meldevo.m11.arch.component;

/**
 * Identifies a component, for example as the owner of entries in permanent storage.
 */
public class ComponentID
{
	private final String theId;

	public ComponentID(String anId)
	{
		theId = anId;
	}

	@Override
	public boolean equals(Object anOther)
	{
		return (anOther instanceof ComponentID) && theId.equals(((ComponentID) anOther).theId);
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
