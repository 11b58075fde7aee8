package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;
import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//----------------------------------------------------------------------
/**
 * AbstractMicroLinkDataType is the numeric core of the MicroLink data types:
 * a big endian value of 1 to 8 bytes (signed as 2's complement, or unsigned),
 * with optional max/min limits.  The master setters reject values that do
 * not fit the size, sign or limits when Connection.getRangeCheck() is on;
 * the slave setters only log such problems.
 * <p>
 * MicroLinkBinary and MicroLinkBinaryPointString keep their own buffers and
 * sizes, so the methods here reach size and value through getSize() and
 * getValueByteArray().
 */
public abstract class AbstractMicroLinkDataType implements IMicroLinkDataType, Cloneable
{
    private static final Logger theLogger = LogManager.getLogger(AbstractMicroLinkDataType.class);

    /** number of bytes */
    protected int theSize;
    protected boolean theIsSigned;
    protected boolean theHasMaxMin;
    /** when set the size operator is always written into the descriptor */
    protected boolean theAlwaysIncludeSizeInBlob;
    /** the value, big endian, theSize bytes */
    protected byte[] theValue;
    protected MicroLinkLongValue theMax;
    protected MicroLinkLongValue theMin;

    //----------------------------------------------------------------------
    /**
     * An unsigned value of up to 8 bytes read from bytes or hex, which
     * remembers how many hex digits it was given in.
     */
    public static class MicroLinkLongValue
    {
        private final long theLongValue;
        private final int theNumDigits;

        public MicroLinkLongValue(final byte[] aByteArray) throws Exception
        {
            Validator.nullObject("aByteArray", aByteArray);
            if (aByteArray.length > 8)
            {
                throw new Exception(aByteArray.length + " bytes do not fit in a long");
            }
            theLongValue = toLong(aByteArray, false);
            theNumDigits = Math.max(2, 2 * aByteArray.length);
        }

        public MicroLinkLongValue(final String aHexString) throws Exception
        {
            Validator.nullOrZeroLengthString("aHexString", aHexString);
            if (aHexString.length() > 16)
            {
                throw new Exception("\"" + aHexString + "\" does not fit in a long");
            }
            theLongValue = Long.parseUnsignedLong(aHexString, 16);
            theNumDigits = aHexString.length();
        }

        public long getLongValue()
        {
            return theLongValue;
        }

        /**
         * @param aNumericType NUMERIC_TYPE_DECIMAL, _HEXADECIMAL or _BINARY
         */
        public String getAsNumericString(final int aNumericType)
        {
            switch (aNumericType)
            {
            case NUMERIC_TYPE_DECIMAL:
                return Long.toUnsignedString(theLongValue);
            case NUMERIC_TYPE_HEXADECIMAL:
                return toHexString();
            case NUMERIC_TYPE_BINARY:
                return pad(Long.toBinaryString(theLongValue), 4 * theNumDigits);
            default:
                return "";
            }
        }

        /** @return upper case hex with as many digits as the value was given in */
        public String toHexString()
        {
            return pad(Long.toHexString(theLongValue).toUpperCase(), theNumDigits);
        }

        private static String pad(final String aDigits, final int aLength)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = aDigits.length(); i < aLength; i++)
            {
                sb.append('0');
            }
            return sb.append(aDigits).toString();
        }
    }

    //----------------------------------------------------------------------
    protected AbstractMicroLinkDataType()
    {
    }

    /**
     * @param aHasMaxMin true if the value has limits (by default those of its size and sign)
     * @param aSize 1 to 8 bytes
     * @param aIsSigned true for 2's complement
     */
    public AbstractMicroLinkDataType(final boolean aHasMaxMin, final int aSize, final boolean aIsSigned)
        throws Exception
    {
        if (aSize < DATATYPE_MIN_SIZE || aSize > DATATYPE_MAX_SIGNED_SIZE)
        {
            throw new Exception("Size " + aSize + " is outside " + DATATYPE_MIN_SIZE + " to "
                + DATATYPE_MAX_SIGNED_SIZE);
        }
        theHasMaxMin = aHasMaxMin;
        theSize = aSize;
        theIsSigned = aIsSigned;
        theValue = new byte[aSize];
    }

    public AbstractMicroLinkDataType(final boolean aHasMaxMin, final byte[] aValue, final int aSize,
                                     final boolean aIsSigned) throws Exception
    {
        this(aHasMaxMin, aSize, aIsSigned);
        setValueFromByteArray(aValue);
    }

    //----------------------------------------------------------------------
    // conversions

    static long toLong(final byte[] aBytes, final boolean aIsSigned)
    {
        long v = 0;
        for (int i = 0; i < aBytes.length; i++)
        {
            v = (v << 8) | (aBytes[i] & 0xFF);
        }
        return aIsSigned ? signExtend(v, aBytes.length) : v;
    }

    private static long signExtend(final long aValue, final int aSize)
    {
        if (aSize < 1 || aSize >= 8)
        {
            return aValue;
        }
        int shift = 64 - 8 * aSize;
        return (aValue << shift) >> shift;
    }

    private static byte[] toBytes(final long aValue, final int aSize)
    {
        byte[] b = new byte[aSize];
        for (int i = 0; i < aSize; i++)
        {
            b[aSize - 1 - i] = (i < 8) ? (byte) (aValue >>> (8 * i)) : (byte) (aValue < 0 ? 0xFF : 0);
        }
        return b;
    }

    private static byte[] rightJustify(final byte[] aBytes, final int aSize)
    {
        byte[] b = new byte[aSize];
        int n = Math.min(aBytes.length, aSize);
        System.arraycopy(aBytes, aBytes.length - n, b, aSize - n, n);
        return b;
    }

    /** @return two upper case hex digits */
    public static String toHexString(final byte aByte)
    {
        return TypeUtil.byteArrayToHexString(new byte[] { aByte });
    }

    private String format(final long aValue, final int aNumericType)
    {
        switch (aNumericType)
        {
        case NUMERIC_TYPE_DECIMAL:
            return (isSigned() || getSize() < 8) ? Long.toString(aValue) : Long.toUnsignedString(aValue);
        case NUMERIC_TYPE_HEXADECIMAL:
            return TypeUtil.byteArrayToHexString(toBytes(aValue, getSize()));
        case NUMERIC_TYPE_BINARY:
            StringBuffer sb = new StringBuffer();
            byte[] b = toBytes(aValue, getSize());
            for (int i = 0; i < b.length; i++)
            {
                sb.append(Integer.toBinaryString((b[i] & 0xFF) | 0x100).substring(1));
            }
            return sb.toString();
        default:
            return "";
        }
    }

    protected long getAsLong(final MicroLinkLongValue aValue)
    {
        return aValue.getLongValue();
    }

    private long getTypeMax()
    {
        if (getSize() >= 8)
        {
            return isSigned() ? Long.MAX_VALUE : -1L;
        }
        return isSigned() ? (1L << (8 * getSize() - 1)) - 1 : (1L << (8 * getSize())) - 1;
    }

    private long getTypeMin()
    {
        if (getSize() >= 8)
        {
            return isSigned() ? Long.MIN_VALUE : 0;
        }
        return isSigned() ? -(1L << (8 * getSize() - 1)) : 0;
    }

    /**
     * @return null when aLong fits the size, sign and limits, else what is wrong
     */
    private String checkLong(final long aLong)
    {
        if (getSize() < 8 && (aLong > getTypeMax() || aLong < getTypeMin()))
        {
            return "Value " + aLong + " does not fit in " + (isSigned() ? "signed " : "unsigned ")
                + getSize() + " byte(s)";
        }
        if (theMax != null && (aLong > getMaxAsLong() || aLong < getMinAsLong()))
        {
            return "Value " + aLong + " is outside the limits " + getMinAsLong() + " to " + getMaxAsLong();
        }
        return null;
    }

    //----------------------------------------------------------------------
    // value

    public int getSize()
    {
        return theSize;
    }

    public boolean isSigned()
    {
        return theIsSigned;
    }

    public boolean hasMaxMinValue()
    {
        return theHasMaxMin;
    }

    public byte[] getValueByteArray()
    {
        return theValue;
    }

    /** @return the value, sign extended when signed */
    public long getValueAsLong()
    {
        return toLong(getValueByteArray(), isSigned());
    }

    /**
     * setValueFromLong: stores aLong in a new buffer of getSize() bytes.
     */
    public void setValueFromLong(final long aLong) throws Exception
    {
        if (Connection.getRangeCheck())
        {
            String problem = checkLong(aLong);
            if (problem != null)
            {
                throw new Exception(problem);
            }
        }
        theValue = toBytes(aLong, getSize());
    }

    protected void setSlaveValueFromLong(final String aDescription, final long aLong) throws Exception
    {
        String problem = checkLong(aLong);
        if (problem != null)
        {
            theLogger.warn(aDescription + " " + problem);
        }
        theValue = toBytes(aLong, getSize());
    }

    /**
     * setValueFromByteArray: the bytes are right justified in getSize() bytes.
     */
    public void setValueFromByteArray(final byte[] aByteArray) throws Exception
    {
        Validator.nullObject("aByteArray", aByteArray);
        if (Connection.getRangeCheck() && aByteArray.length > getSize())
        {
            throw new Exception("The Byte Array Size " + aByteArray.length + " is too large for "
                + getSize() + " bytes");
        }
        setValueFromLong(toLong(rightJustify(aByteArray, getSize()), isSigned()));
    }

    public void setValueFromHexString(final String aHexString) throws Exception
    {
        setValueFromByteArray(TypeUtil.getByteArrayFromHexString(aHexString));
    }

    public void setSlaveValueFromByteArray(final String aDescription, final byte[] aByteArray) throws Exception
    {
        Validator.nullObject("aByteArray", aByteArray);
        if (aByteArray.length > getSize())
        {
            theLogger.warn(aDescription + " aByteArray.length:" + aByteArray.length + " > size: " + getSize());
        }
        setSlaveValueFromLong(aDescription, toLong(rightJustify(aByteArray, getSize()), isSigned()));
    }

    public void setSlaveValueFromHexString(final String aDescription, final String aHexString) throws Exception
    {
        setSlaveValueFromByteArray(aDescription, TypeUtil.getByteArrayFromHexString(aHexString));
    }

    public String getValueAsNumericString(final int aNumericType)
    {
        return format(getValueAsLong(), aNumericType);
    }

    public String getValueStringForDescribedData()
    {
        return TypeUtil.byteArrayToHexString(getValueByteArray());
    }

    /** Clear: zero the value in place. */
    public void clear()
    {
        byte[] v = getValueByteArray();
        if (v != null)
        {
            Arrays.fill(v, (byte) 0);
        }
    }

    //----------------------------------------------------------------------
    // limits

    /**
     * setMaxMinFromHexStrings: the limits are read in the value's own size and sign.
     */
    public void setMaxMinFromHexStrings(final String aMaxHexString, final String aMinHexString) throws Exception
    {
        theMax = new MicroLinkLongValue(aMaxHexString);
        theMin = new MicroLinkLongValue(aMinHexString);
        theHasMaxMin = true;
    }

    /** @return the max limit, or the largest value of the size and sign when none is set */
    public long getMaxAsLong()
    {
        return theMax == null ? getTypeMax() : signExtendValue(theMax);
    }

    /** @return the min limit, or the smallest value of the size and sign when none is set */
    public long getMinAsLong()
    {
        return theMin == null ? getTypeMin() : signExtendValue(theMin);
    }

    private long signExtendValue(final MicroLinkLongValue aValue)
    {
        return isSigned() ? signExtend(getAsLong(aValue), getSize()) : getAsLong(aValue);
    }

    public String getMaxAsNumericString(final int aNumericType) throws Exception
    {
        return format(getMaxAsLong(), aNumericType);
    }

    public String getMinAsNumericString(final int aNumericType) throws Exception
    {
        return format(getMinAsLong(), aNumericType);
    }

    /** @return the max as hex, two digits per byte of the value */
    public String getMaxStringForDeviceDescriptor() throws Exception
    {
        return format(getMaxAsLong(), NUMERIC_TYPE_HEXADECIMAL);
    }

    /** @return the min as hex, two digits per byte of the value */
    public String getMinStringForDeviceDescriptor() throws Exception
    {
        return format(getMinAsLong(), NUMERIC_TYPE_HEXADECIMAL);
    }

    /**
     * Appends the size operator and size (when the size is not 2 or must always
     * be given) and, when asked for and present, the max/min operator with max and min.
     */
    public void appendTypeSpecificExtraDeviceDescriptorInfo(final boolean aIncludeMaxMin, final StringBuffer aBuffer)
    {
        if (aBuffer == null)
        {
            return;
        }
        if (theAlwaysIncludeSizeInBlob || getSize() != 2)
        {
            aBuffer.append(ReservedOperators.kSizeOp.getId());
            aBuffer.append(toHexString((byte) getSize()));
        }
        if (aIncludeMaxMin && hasMaxMinValue())
        {
            try
            {
                String max = getMaxStringForDeviceDescriptor();
                String min = getMinStringForDeviceDescriptor();
                aBuffer.append(ReservedOperators.kMaxMinOp.getId()).append(max).append(min);
            }
            catch (Exception e)
            {
                theLogger.error("appendTypeSpecificExtraDeviceDescriptorInfo: " + e.getMessage());
            }
        }
    }

    //----------------------------------------------------------------------
    // java stuff

    /**
     * @return a copy with its own value buffer
     */
    public Object clone() throws CloneNotSupportedException
    {
        AbstractMicroLinkDataType rc = (AbstractMicroLinkDataType) super.clone();
        if (theValue != null)
        {
            rc.theValue = theValue.clone();
        }
        return rc;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[type=" + getType() + ", size=" + getSize() + ", value=0x"
            + getValueAsNumericString(NUMERIC_TYPE_HEXADECIMAL) + "]";
    }

    public String toDescriptiveString()
    {
        return getValueAsNumericString(NUMERIC_TYPE_DECIMAL);
    }
}
