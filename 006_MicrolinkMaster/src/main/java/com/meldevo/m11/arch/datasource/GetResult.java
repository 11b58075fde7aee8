package com.meldevo.m11.arch.datasource;

/**
 * The result of reading a data object from a data source.
 */
public class GetResult
{
}
