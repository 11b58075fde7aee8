package com.meldevo.datamodel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's data model objects, each registered under the interface it is looked up by.
 */
public class DataModelRegistry
{
	private static final Map<Class<?>, Object> theDataModels = new ConcurrentHashMap<>();

	/**
	 * Registers aDataModel under aClass; null removes the registration.
	 */
	public static void register(Class<?> aClass, Object aDataModel)
	{
		if (aDataModel == null)
		{
			theDataModels.remove(aClass);
		}
		else
		{
			theDataModels.put(aClass, aDataModel);
		}
	}

	/**
	 * @return the data model registered under aClass, or null if there is none
	 */
	public static Object getDataModel(Class<?> aClass)
	{
		return theDataModels.get(aClass);
	}
}
