package com.meldevo.m11.arch;

/**
 * Thrown when a data source cannot reach its device.
 */
public class CommunicationException extends Exception
{
	private static final long serialVersionUID = 1L;
}
