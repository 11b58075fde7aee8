package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * Connection holds the link wide settings the data types read.  Range
 * checking is on by default: the master setters of the data types then
 * reject values that break their size, limits, mask or enum ranges.
 */
public class Connection
{
    private static volatile boolean theRangeCheck = true;

    /**
     * getRangeCheck
     * @return true when the data types check the values set on them
     */
    public static boolean getRangeCheck()
    {
        return theRangeCheck;
    }

    /**
     * setRangeCheck
     * @param aRangeCheck false to store values unchecked
     */
    public static void setRangeCheck(final boolean aRangeCheck)
    {
        theRangeCheck = aRangeCheck;
    }
}
