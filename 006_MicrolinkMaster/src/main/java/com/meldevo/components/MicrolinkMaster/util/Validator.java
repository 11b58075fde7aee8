package com.meldevo.components.MicrolinkMaster.util;

import java.io.File;

//----------------------------------------------------------------------
/**
 * Validator holds the argument checks of the MicroLink master.  Each check
 * throws an Exception naming the checked item when it fails.
 */
public final class Validator
{
    private Validator()
    {
    }

    /**
     * nullObject: throws if anObject is null.
     * @param aName name of the checked item, used in the message
     * @param anObject the item
     */
    public static void nullObject(final String aName, final Object anObject) throws Exception
    {
        if (anObject == null)
        {
            throw new Exception(aName + " is null");
        }
    }

    /**
     * nullOrZeroLengthString: throws if aString is null or "".
     * @param aName name of the checked item, used in the message
     * @param aString the item
     */
    public static void nullOrZeroLengthString(final String aName, final String aString) throws Exception
    {
        nullObject(aName, aString);
        if (aString.length() == 0)
        {
            throw new Exception(aName + " is a zero length string");
        }
    }

    /**
     * fileExists: throws if aFileName is null or names no existing file.
     * @param aFileName path of the file
     */
    public static void fileExists(final String aFileName) throws Exception
    {
        nullObject("File name", aFileName);
        if (!new File(aFileName).isFile())
        {
            throw new Exception("File " + aFileName + " does not exist");
        }
    }

    /**
     * intLessThanValue: throws if aValue is less than aLimit.
     * @param aName name of the checked item, used in the message
     * @param aValue the item
     * @param aLimit the lowest value allowed
     */
    public static void intLessThanValue(final String aName, final int aValue, final int aLimit) throws Exception
    {
        if (aValue < aLimit)
        {
            throw new Exception(aName + " = " + aValue + " is less than " + aLimit);
        }
    }
}
