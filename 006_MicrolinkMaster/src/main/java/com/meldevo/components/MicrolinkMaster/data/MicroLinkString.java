package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;
import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//----------------------------------------------------------------------
/**
 * MicroLinkString: text of up to getMaxSize() bytes, UTF-8, left justified
 * and padded with spaces to its current size.
 */
public class MicroLinkString extends AbstractMicroLinkDataType
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkString.class);

    private int theMaxSize;

    public MicroLinkString(final int aMaxSize) throws Exception
    {
        if (aMaxSize < DATATYPE_MIN_SIZE)
        {
            throw new Exception("aMaxSize=" + aMaxSize + " is too small.");
        }
        theMaxSize = aMaxSize;
        theSize = aMaxSize;
        theValue = new byte[aMaxSize];
        theAlwaysIncludeSizeInBlob = true;
    }

    public MicroLinkString(final int aMaxSize, final String aValue) throws Exception
    {
        this(aMaxSize);
        setValueFromByteArray(toBytes(aValue));
    }

    private static byte[] toBytes(final String aValue) throws Exception
    {
        Validator.nullObject("aValue", aValue);
        return aValue.getBytes(StandardCharsets.UTF_8);
    }

    public int getType()
    {
        return TYPE_STRING;
    }

    public int getMaxSize()
    {
        return theMaxSize;
    }

    private void store(final byte[] aByteArray)
    {
        byte[] v = new byte[theSize];
        Arrays.fill(v, (byte) ' ');
        System.arraycopy(aByteArray, 0, v, 0, Math.min(aByteArray.length, theSize));
        theValue = v;
    }

    /**
     * setValueFromSizedString: sets the size (1 to getMaxSize()) and the text.
     */
    public void setValueFromSizedString(final int aSize, final String aValue) throws Exception
    {
        if (aSize < DATATYPE_MIN_SIZE || aSize > theMaxSize)
        {
            throw new Exception("Size " + aSize + " is outside " + DATATYPE_MIN_SIZE + " to " + theMaxSize);
        }
        byte[] bytes = toBytes(aValue);
        theSize = aSize;
        setValueFromByteArray(bytes);
    }

    public void setValueFromByteArray(final byte[] aByteArray) throws Exception
    {
        Validator.nullObject("aByteArray", aByteArray);
        if (Connection.getRangeCheck() && aByteArray.length > theSize)
        {
            throw new Exception("String of " + aByteArray.length + " bytes is too long for " + theSize + " bytes");
        }
        store(aByteArray);
    }

    public void setSlaveValueFromByteArray(final String aDescription, final byte[] aByteArray) throws Exception
    {
        Validator.nullObject("aByteArray", aByteArray);
        if (aByteArray.length > theSize)
        {
            theLogger.warn(aDescription + " string of " + aByteArray.length + " bytes cut to " + theSize);
        }
        store(aByteArray);
    }

    public String getValueAsNumericString(final int aNumericType)
    {
        if (aNumericType == NUMERIC_TYPE_HEXADECIMAL)
        {
            return TypeUtil.byteArrayToHexString(theValue);
        }
        throw new UnsupportedOperationException("MicroLinkString supports only NUMERIC_TYPE_HEXADECIMAL");
    }

    /** @return the text without its padding */
    public String getValueString()
    {
        return new String(theValue, StandardCharsets.UTF_8).trim();
    }

    public String toDescriptiveString()
    {
        return "\"" + getValueString() + "\"";
    }

    public String toString()
    {
        return getValueString();
    }
}
