/*
 * Holds an unsigned value of a fixed byte length, at most 16 bytes, in a byte buffer and converts
 * it between decimal strings, hex strings and byte arrays. The master-side setters check the value
 * against hex max/min bounds and throw on failure; they store bytes right-aligned in a zero-filled
 * buffer. The slave-side setters only log problems and store bytes left-aligned, filling the rest
 * with spaces. Several checks run only while Connection.getRangeCheck() is on. The hex setters
 * also refresh a decimal copy of the value that toDescriptiveString returns. A constructor must
 * size the buffer before any setter runs.
 */
package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.math.BigInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A fixed-size binary string data type without terminators.
 */
public class MicroLinkBinaryPointString extends AbstractMicroLinkDataType implements IMicroLinkDataType, Cloneable
{
    /**
     * Shared by all instances; written only from the slave-side setters.
     */
    private static final Logger theLogger = LogManager.getLogger(MicroLinkBinaryPointString.class);

    /**
     * Upper bound in bytes for the buffer; both constructors and setValueFromSizedString reject
     * larger sizes.
     */
    private int theMaxSize = 16;
    private int theSize = 0;
    private byte[] theByteValue = null;
    /**
     * setValueFromString briefly stores hex here, but setValueFromHexString then replaces it with
     * the decimal form.
     */
    private String theCachedReadableString = null;  // given in decimal
    /**
     * Static, so the 16-space cache built on first use is shared by every instance.
     */
    private static String theSpacesString = null;  // created when needed, used for padding the unused portion of binary point strings with spaces.
    /**
     * 32 hex digits, two per byte, matching the 16-byte maximum; the size-only constructor cuts it
     * to the instance size.
     */
    private String theMaxString = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    private String theMinString = "00000000000000000000000000000000";

    public String getMaxString()
    {
        return theMaxString;
    }

    public String getMinString()
    {
        return theMinString;
    }

    public void setMaxString(String aMaxString)
    {
        assert aMaxString != null;
        theMaxString = aMaxString;
    }

    public void setMinString(String aMinString)
    {
        assert aMinString != null;
        theMinString = aMinString;
    }

    @Override
    public boolean hasMaxMinValue()
    {
        return true;
    }

    @Override
    public boolean isSigned()
    {
        return false;
    }

    /**
     * Returns true when aString1 is greater than or equal to aString2 as hex numbers. After
     * lowercasing, '0'-'9' sort below 'a'-'f' in char order, so comparing chars from the left
     * gives numeric order once the lengths are equal. Example: "FFFF" vs "ff" becomes "ffff" vs
     * "00ff"; the first digits differ ('f' > '0'), so dd = 1 and the result is true.
     */
    private boolean compareString(String aString1, String aString2)
    {
        assert aString1 != null;
        assert aString2 != null;

        String string1 = aString1.toLowerCase();
        String string2 = aString2.toLowerCase();

        // The shorter string is padded with leading zeros, so digits of equal weight line up.
        while (string1.length() < string2.length()) string1 = "0" + string1;
        while (string2.length() < string1.length()) string2 = "0" + string2;

        int len1 = string1.length();
        int len2 = string2.length();
        int len = (len1 >= len2) ? len1 : len2;
        int ii = 0, jj = 0, dd = 0;
        boolean returnVal = false;

        /* Starting from the most significant digit */
        while(ii <= len)
        {
            char c1 = string1.charAt(ii);
            char c2 = string2.charAt(jj);

            if(c1 == c2)
            {
                // Equal digits move on; equal strings give 0.
                ii++;
                jj++;
                if ((ii >= len1) && (jj >= len2))
                {
                    dd = 0;
                    break;
                }
                else if ((ii >= len1) && (jj < len2))
                {
                    dd = -1;
                    break;
                }
                else if ((ii < len1) && (jj >= len2))
                {
                    dd = 1;
                    break;
                }
                else
                {
                    continue;
                }
            }
            else
            {
                // The first differing digit decides the result; later digits cannot change it.
                dd = c1 - c2;
                if(dd > 0)
                {
                    dd = 1;
                    break;
                }
                else if(dd < 0)
                {
                    dd = -1;
                    break;
                }
            }
        }       // while loop

        // Equal strings leave dd at 0, so equality counts as true.
        if(dd < 0)
        {
            returnVal = false;
        }
        else
        {
            returnVal = true;
        }

         return returnVal;
    }

    /*
     * Helper method, builds up a string with some number of whitespace
     * characters.
     * @param aSize the number of whitespace characters to pad.
     * @return the string with whitespace characters.
     */
    private static String createPaddedStringHelper(final int aSize)
    {
        char chars[] = new char[aSize];
        for (int i = 0;i < chars.length;i++)
        {
            chars[i] = ' ';
        }
        return String.valueOf(chars);
    }

    /**
     * The name says padding, but every byte is set to 0.
     */
    private static byte[] createPaddedStringwithZero(final byte[] aBytes)
    {
        // Zeroes aBytes in place and returns the same array.
        for (int i = 0; i < aBytes.length; i++)
        {
            aBytes[i] = 0;
        }
        return aBytes;
    }

    /**
     * Creates a string of white space characters of length aSize. A lazy
     * initializaiton happens to generate the length of whitespace characters
     * that are used for the maximum string length.
     * Reminder not to modify the string returned by createPaddedString.
     * @param aSize The number of spaces the string needs to hold.
     * @return The string containing whitespace class.
     * @throws Exception
     */
    private static String createPaddedString(final int aSize) throws Exception
    {
        // The 16-space cache is built once, on the first call, and then this method recurses to
        // serve the request from it.
        Validator.intLessThanValue("aSize", aSize, 0);
        if (theSpacesString == null)
        {
            theSpacesString = createPaddedStringHelper(16);
            return createPaddedString(aSize);
        }
        else if (aSize <= theSpacesString.length())
        {
            // This is safe since Java's string are immutable.
            return theSpacesString.substring(0,aSize);
        }
        else
        {
            // Requests longer than 16 append extra spaces to a new string and leave the cache
            // unchanged.
            assert aSize > theSpacesString.length();

            int diff = aSize - theSpacesString.length();
            return (theSpacesString + createPaddedStringHelper(diff));
        }
    }

    /**
     * The size is in bytes. Max/min strings are cut to two hex digits per byte, so size 2 gives
     * "FFFF" and "0000". clear() then stores zero.
     */
    public MicroLinkBinaryPointString(final int aSize) throws Exception
    {
        if (aSize < DATATYPE_MIN_SIZE)
        {
            throw new Exception("aSize="+aSize+" is too small.");
        }
        if (aSize > theMaxSize)
        {
            throw new Exception("Size "+aSize+" is too big.");
        }

        // Must run before clear(), because clear() checks the value against these bounds.
        theMaxString = theMaxString.substring(0, aSize * 2);
        theMinString = theMinString.substring(0, aSize * 2);

        theSize = aSize;
        theByteValue = new byte[theSize];
        clear();
    }

    /**
     * The initial value is parsed as decimal by setValueFromString. This constructor keeps the
     * full 32-digit max/min strings; compareString pads the shorter side with leading zeros, so
     * the comparisons still line up.
     */
    public MicroLinkBinaryPointString(final int aSize, final String aValueStr) throws Exception
    {

        if (aSize < DATATYPE_MIN_SIZE)
        {
            throw new Exception("aSize="+aSize+" is too small.");
        }
        Validator.nullOrZeroLengthString("MicroLinkBinaryPointStringValue", aValueStr);
        if (aSize > theMaxSize)
        {
            throw new Exception("Size "+theMaxSize+" is too big.");
        }
        theSize = aSize;
        theByteValue = new byte[theSize];
        setValueFromString(aValueStr);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone() copies fields shallowly; the buffer is cloned so the copy and the original
        // never share bytes. Strings need no copy because they are immutable.
        MicroLinkBinaryPointString v = (MicroLinkBinaryPointString)super.clone();
        if (theByteValue != null)
        {
            v.theByteValue = this.theByteValue.clone();
        }
        return v;
    }

    @Override
    public int getType()
    {
        return TYPE_BPSTRING;
    }

    @Override
    public void setValueFromByteArray(byte aByteArray[]) throws Exception
    {
        Validator.nullObject("aByteArray", aByteArray);
        if (Connection.getRangeCheck())
        {
            // Optimitically assume the assigned theSize is trusted.
            assert theSize >= DATATYPE_MIN_SIZE;
            assert theByteValue != null;
            assert theByteValue.length == theSize;

            // Only this check limits the input length. With range checks off, a longer array makes
            // System.arraycopy throw IndexOutOfBoundsException.
            if (aByteArray.length > theByteValue.length)
            {
                throw new Exception (
                    "aByteArray.length:"+
                    aByteArray.length+
                    " > theByteValue.length: "+
                    theByteValue.length);
            }

        }
        // Zeroing first makes the bytes to the left of a short input read as leading zeros.
        // Example: size 4 and input {0x12, 0x34} give 00 00 12 34.
        createPaddedStringwithZero(theByteValue);
        // right-align the given bytes in the zeroed buffer
        System.arraycopy(
            aByteArray,
            0,
            theByteValue,
            (theByteValue.length - aByteArray.length),
            aByteArray.length
        );
    }

    /**
     * Folds the hex digits into a BigInteger from the left and returns it in decimal. Example:
     * "1A" gives 0*16+1 = 1, then 1*16+10 = 26, so "26".
     */
    public static String getNumericString(String aHexString) throws Exception
    {
        String digits = "0123456789ABCDEF";
        String upper = aHexString.toUpperCase();
        BigInteger n = new BigInteger("0");

        for (int i = 0, len = upper.length(); i < len; i++)
        {
            n = n.multiply(BigInteger.valueOf(16)).add(BigInteger.valueOf(digits.indexOf(upper.charAt(i))));
        }

        return n.toString();

    }
    /**
     * Writes ASCII spaces (0x20) from aPadFromPosition to the end of the buffer. Example: size 4,
     * position 2 sets bytes 2 and 3 to 0x20. A position at or beyond the size changes nothing.
     */
    private void padRemainingByteArrayWithSpaces(final int aPadFromPosition)
    throws Exception
    {
        assert theSize >= DATATYPE_MIN_SIZE;
        assert theByteValue.length >= DATATYPE_MIN_SIZE;
        assert theByteValue.length == theSize;

        if (aPadFromPosition < 0)
        {
            throw new Exception("aPadFromPosition < 0");
        }

        if (aPadFromPosition < theSize)
        {
            String paddingString = createPaddedString(theSize - aPadFromPosition);
            byte[] paddingBytes = paddingString.getBytes();
            System.arraycopy(
                paddingBytes,
                0,
                theByteValue,
                aPadFromPosition,
                paddingBytes.length);
        }
    }

    /**
     * Replaces the buffer with a new one of aSize bytes, then reads aValueStr as hex, not decimal.
     * The max/min strings are not shortened here.
     */
    public void setValueFromSizedString(int aSize, String aValueStr) throws Exception
    {
        Validator.nullObject("aValueStr", aValueStr);

        assert theMaxSize >= DATATYPE_MIN_SIZE;
        if (aSize < DATATYPE_MIN_SIZE)
        {
            throw new Exception(
                aSize+" < DATATYPE_MIN_SIZE(" +
                DATATYPE_MIN_SIZE +
                ")");
       }

        if (aSize > theMaxSize)
        {
            throw new Exception(
                aSize+" > "+theMaxSize);
        }

        theSize = aSize;
        theByteValue = new byte[theSize];
        setValueFromHexString(aValueStr);
    }

    public void setValueFromString(String aValueStr) throws Exception
    {
        Validator.nullObject("aValueStr", aValueStr);

        if (Connection.getRangeCheck())
        {
            assert theSize >= DATATYPE_MIN_SIZE;
            assert theMaxSize >= theSize;
            assert theByteValue != null;

            // aValueStr must be decimal. BigInteger throws NumberFormatException on other text,
            // including hex digits such as "FF".
            BigInteger longVal = new BigInteger(aValueStr);
            BigInteger maxLongVal = new BigInteger(theMaxString.substring(0, theSize * 2), 16); // two hex digits per byte
            BigInteger minLongVal = new BigInteger(theMinString.substring(0, theSize * 2), 16); // two hex digits per byte

            if (longVal.compareTo(maxLongVal) == 1)
            {
                throw new Exception (
                    "\"" +
                    aValueStr +
                    "\" is too long to fit in byte[] of size " +
                    theSize +
                    " with the given charset: UTF-8"
                );
            }
            else if (longVal.compareTo(minLongVal) == -1)
            {
                throw new Exception (
                    "\"" +
                    aValueStr +
                    "\" is < the minimum value" + minLongVal
                );
            }

            // Example: "255" gives "ff", then byte {0xFF}; with size 2 the buffer becomes 00 FF.
            // setValueFromHexString("ff") then repeats the bound check and stores "255" as the
            // cached value.
            String hexString = longVal.toString(16);

            byte[] bytes = toBytes(hexString);
            Validator.nullObject("bytes", bytes);
            setValueFromByteArray(bytes);

            theCachedReadableString = hexString;
            if (theCachedReadableString != null)
            {
                // we always want even number length
                if( (hexString.length() % 2) == 1)
                    theCachedReadableString = "0" + hexString;
                setValueFromHexString(theCachedReadableString);  // this redoes what setValueFromByteArray() has already done
            }
        }
        else
        {
            // With range checks off, neither bound is checked and the cached readable string keeps
            // its previous value.
            byte[] bytes = toBytes(new BigInteger(aValueStr).toString(16));
            Validator.nullObject("bytes", bytes);
            setValueFromByteArray(bytes);
        }
    }

    /**
     * Accepts an optional "0x" prefix and an odd digit count. Example: "abc" becomes "0abc",
     * giving {0x0A, 0xBC}. The array has exactly half the padded digit count, so it may be shorter
     * than the buffer.
     */
    public byte[] toBytes(String p_szData)
    {
        StringBuffer  szData = new StringBuffer(p_szData);

        if(p_szData.length() > 1 && p_szData.toLowerCase().startsWith("0x"))
            szData = new StringBuffer(p_szData.substring(2));

        // our hex strings are multiples of 2, the last nibble missing from the hexvalue
        if((szData.length() % 2) == 1)
            szData.insert(0,'0'); // prepend one zero

        byte[] bytes = new byte[szData.length() / 2];

        for (int i = 0; i < szData.length(); i += 2)
        {
            // parseInt gives 0-255 for two hex digits; the byte cast stores values above 127 as
            // negative bytes with the same bits.
            bytes[i / 2] = (byte) (Integer.parseInt(szData.substring(i, i+2), 16) & 0x0ff);
        }
        return bytes;
    }

    @Override
    public void setValueFromHexString(final String aHexString)
    throws Exception
    {
        Validator.nullObject("aHexString", aHexString);

        assert theSize >= DATATYPE_MIN_SIZE;
        assert theMaxSize >= theSize;
        if (Connection.getRangeCheck())
        {
            if (aHexString.length() % 2 != 0)
            {
                throw new Exception
                   ("Length of String must be an even number to be an " +
                    "encoded Hex String: \""+
                    aHexString +
                    "\" ("+
                    aHexString.length() +
                    ")");
            }
            // The length is compared with theSize, but the message reports theMaxSize.
            if (aHexString.length()/2 > theSize)
            {
                throw new Exception
                    ("Hex String \"" +
                    aHexString +
                    "\" too long ("+
                    aHexString.length() +
                    ") to fit in MicroLinkBinaryPointString" +
                    " with buffer of size " +
                    theMaxSize);
            }
        }

        byte bytes[] = new byte[aHexString.length() / 2];
        for (int ii = 0; ii < bytes.length; ii++)
        {
            String twoCharVal = aHexString.substring(ii * 2, (ii * 2) + 2);
            assert twoCharVal != null;

            // Integer.valueOf returns 0-255 and byteValue() narrows it, so "FF" is stored as byte
            // -1, bit pattern 0xFF.
            bytes[ii] =
                Integer.valueOf(
                    twoCharVal,
                    16).byteValue();
        }

        // Unlike the length checks, the bound checks run whether or not range checking is on. Both
        // bounds are inclusive, because compareString is true on equality.
        if (!compareString(theMaxString, aHexString))
        {
            throw new Exception("Entered value greater thank" +
                " maximum value"
            );
        }
        else if (!compareString(aHexString, theMinString))
       {
            throw new Exception("Entered value is smaller than" +
                " minimum value"
            );
        }

        // The bytes are stored right-aligned, so "01" in a 2-byte buffer reads back as "0001". The
        // decimal cache is built from the input string, so leading zeros drop out: "0001" caches
        // "1".
        setValueFromByteArray(bytes);
        theCachedReadableString = getNumericString(aHexString);
    }

    @Override
    public String getValueStringForDescribedData()
    {
        return getValueHexString();
    }

    @Override
    public byte[] getValueByteArray()
    {
        // Returns the internal buffer itself, so changes made by the caller change this value.
        return theByteValue;
    }

    public String getValueHexString()
    {
        assert theSize >= DATATYPE_MIN_SIZE;
        assert theMaxSize >= theSize;
        assert theByteValue != null;
        assert theByteValue.length == theSize;

        StringBuffer buffer = new StringBuffer();
        try
        {
            for (int ii = 0; ii < theByteValue.length; ii++)
            {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff".
                // Single digits are left-padded, so 5 gives "05". The result always has 2*theSize
                // uppercase digits.
                String hexString = Integer.toHexString(0xFF & theByteValue[ii]);
                assert hexString != null;
                assert hexString.length() == 1 || hexString.length() == 2;

                if(hexString.length() == 1)
                    hexString = "0" + hexString;

                buffer.append(
                    hexString.toUpperCase());
            }
        }
        catch (RuntimeException e)
        {
            // Shouldn't happen!
        }

        return buffer.toString();
    }

    @Override
    public int getSize()
    {
        return theSize;
    }

    public int getMaxSize()
    {
        return theMaxSize;
    }

    @Override
    public void clear()
    {
        try
        {
            // "0" becomes a single zero byte, leaving the whole zero-filled buffer at 0; the
            // cached value becomes "0". The min bound is never above zero in these strings, so the
            // catch stays unused.
            setValueFromString("0");
        }
        catch (Exception e)
        {
            assert false;
        }
    }

    @Override
    public String getValueAsNumericString(final int aNumericType)
    {
        // Only hexadecimal output is supported; every other numeric type throws
        // UnsupportedOperationException.
        switch(aNumericType)
        {
            case NUMERIC_TYPE_HEXADECIMAL:
            {
                return getValueHexString();
            }
            default:
            {
                throw new UnsupportedOperationException(
                    "MicroLinkBinaryPointString does not support "+
                    "NUMERIC_TYPE_HEXADECIMAL"
                );
            }
        }
    }

    @Override
    public void appendTypeSpecificExtraDeviceDescriptorInfo(
        boolean aIncludeMaxMin,
        StringBuffer aBuffer
    )
    {
        assert aBuffer != null;
        if (aBuffer == null)
        {
            return;
        }

        aBuffer.append(ReservedOperators.kSizeOp.getId());
        // The size is written as one byte in hex; sizes up to 16 fit.
        aBuffer.append(AbstractMicroLinkDataType.toHexString((byte) getSize()));
        if (!aIncludeMaxMin)
        {
            return;
        }

        // The stored max/min strings are appended as they are, uppercased, with no separator
        // between them.
        String aMaxValue = getMaxString().toUpperCase();
        String aMinValue = getMinString().toUpperCase();
        assert aMaxValue !=null && aMinValue != null;

        aBuffer.append(ReservedOperators.kMaxMinOp.getId());
        aBuffer.append(aMaxValue);
        aBuffer.append(aMinValue);
    }

    @Override
    public String toDescriptiveString()
    {
        assert theCachedReadableString != null;
        // Returns the cached decimal value in double quotes, for example "\"255\"".
        return "\"" + theCachedReadableString + "\"";

    }

    // Slave values are trusted: problems are only logged, not rejected.

    @Override
    public void setSlaveValueFromByteArray(final String aDescription,byte[] aByteArray) throws Exception
    {
        Validator.nullObject("aByteArray", aByteArray);

        // An oversized input is only logged; the copy below keeps just the first
        // theByteValue.length bytes.
        if (aByteArray.length > theSize)
        {
            theLogger.warn (aDescription + " aByteArray.length:" + aByteArray.length + " > theSize: " + theSize);
        }

        // Unlike setValueFromByteArray, the bytes go in from index 0 (left-aligned), and the rest
        // is not zeroed first.
        int copyLength = Math.min(aByteArray.length, theByteValue.length);
        System.arraycopy(
            aByteArray,
            0,
            theByteValue,
            0,
            copyLength
        );

        padRemainingByteArrayWithSpaces(copyLength);
        // The decimal cache covers the whole buffer, padding included. Example: size 4 and input
        // {0x12} give 12 20 20 20, so the cache becomes "304095264".
        theCachedReadableString = getNumericString(getValueAsNumericString(NUMERIC_TYPE_HEXADECIMAL));
    }

    @Override
    public void setSlaveValueFromHexString(final String aDescription,final String aHexString)
    throws Exception
    {
        Validator.nullObject("aHexString", aHexString);

        assert theSize >= DATATYPE_MIN_SIZE;
        assert theMaxSize >= theSize;

        // An odd length is only logged. The loop below then makes length/2 bytes, so the last
        // digit is dropped: "ABC" yields only 0xAB.
        if (aHexString.length() % 2 != 0)
        {
            theLogger.warn(
                aDescription + " " +
                "Length of String must be an even number" +
                "(prefix with 0) to be an " +
                "encoded Hex String: \""+
                aHexString +
                "\" ("+
                aHexString.length() +
                ")");
        }
        if (aHexString.length()/2 > theSize)
        {
            theLogger.warn(
                aDescription + " " +
                "Hex String \"" +
                aHexString +
                "\" too long ("+
                aHexString.length() +
                ") to fit in MicroLinkBinaryPointString" +
                " with buffer of size " +
                theMaxSize);
        }

        // No max/min check runs on this path. An invalid hex pair still makes Integer.valueOf
        // throw NumberFormatException.
        byte[] bytes = new byte[aHexString.length() / 2];
        for (int ii = 0; ii < bytes.length; ii++)
        {
            String twoCharVal = aHexString.substring(ii * 2, (ii * 2) + 2);
            assert twoCharVal != null;

            bytes[ii] =
                Integer.valueOf(
                    twoCharVal,
                    16).byteValue();
        }

        // setSlaveValueFromByteArray cuts the bytes to the buffer length, fills any rest with
        // spaces and rebuilds the decimal cache.
        setSlaveValueFromByteArray(aDescription, bytes);
    }
}
