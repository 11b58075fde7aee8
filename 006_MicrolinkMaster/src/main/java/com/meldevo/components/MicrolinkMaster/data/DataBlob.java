package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * The shape of a MicroLink data blob: its number of rows and the length
 * of each row in bytes.
 */
public class DataBlob
{
    public int theNumRows;
    public int theRowLength;

    public DataBlob(final int aNumRows, final int aRowLength)
    {
        theNumRows = aNumRows;
        theRowLength = aRowLength;
    }
}
