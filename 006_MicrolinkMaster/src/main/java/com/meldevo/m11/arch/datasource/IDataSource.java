package com.meldevo.m11.arch.datasource;

/**
 * A source of data objects of a component.
 */
public interface IDataSource
{
}
