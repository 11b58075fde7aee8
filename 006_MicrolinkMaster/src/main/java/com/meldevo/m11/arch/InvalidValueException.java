package com.meldevo.m11.arch;

/**
 * Thrown when a value cannot be converted or is not allowed.
 */
public class InvalidValueException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidValueException()
	{
		super();
	}

	public InvalidValueException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}
}
