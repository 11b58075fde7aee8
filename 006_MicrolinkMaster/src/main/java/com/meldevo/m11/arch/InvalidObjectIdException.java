package com.meldevo.m11.arch;

/**
 * Thrown when an object id is unknown to a data source.
 */
public class InvalidObjectIdException extends Exception
{
	private static final long serialVersionUID = 1L;
}
