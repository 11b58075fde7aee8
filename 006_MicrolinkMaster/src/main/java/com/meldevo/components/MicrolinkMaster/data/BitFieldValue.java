package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * The name and description of one bit of a MicroLinkBitfield.  Two values
 * are equal when they describe the same bit.
 */
public class BitFieldValue
{
    int theBitFieldIndex;
    private String theName;
    private String theDescription;

    public BitFieldValue(final int aBitFieldIndex, final String aName, final String aDescription)
    {
        theBitFieldIndex = aBitFieldIndex;
        theName = aName;
        theDescription = aDescription;
    }

    public String getName()
    {
        return theName;
    }

    public String getDescription()
    {
        return theDescription;
    }

    @Override
    public boolean equals(final Object o)
    {
        return (o instanceof BitFieldValue) && ((BitFieldValue) o).theBitFieldIndex == theBitFieldIndex;
    }

    @Override
    public int hashCode()
    {
        return theBitFieldIndex;
    }

    public String toString()
    {
        return "bit " + theBitFieldIndex + ": " + theName;
    }
}
