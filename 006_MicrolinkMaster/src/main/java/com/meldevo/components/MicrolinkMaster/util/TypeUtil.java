package com.meldevo.components.MicrolinkMaster.util;

//----------------------------------------------------------------------
/**
 * TypeUtil converts between the byte arrays of the MicroLink protocol and
 * the hex strings used to describe them.  Hex is written in upper case,
 * two digits per byte, the same case as the data types' own hex strings,
 * so the two can be compared as strings.
 */
public final class TypeUtil
{
    private static final String kHexDigits = "0123456789ABCDEF";

    private TypeUtil()
    {
    }

    //----------------------------------------------------------------------
    /**
     * getByteArrayFromHexString: "1A2B" gives {0x1A, 0x2B}.
     * @param aHexString two hex digits per byte, either case
     * @return byte[]
     * @throws Exception if the string is null, of odd length or not hex
     */
    public static byte[] getByteArrayFromHexString(final String aHexString) throws Exception
    {
        Validator.nullObject("aHexString", aHexString);
        if (aHexString.length() % 2 != 0)
        {
            throw new Exception("Hex string \"" + aHexString + "\" has an odd length");
        }
        byte[] bytes = new byte[aHexString.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int hi = Character.digit(aHexString.charAt(2 * i), 16);
            int lo = Character.digit(aHexString.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
            {
                throw new Exception("Hex string \"" + aHexString + "\" holds a non hex digit");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    //----------------------------------------------------------------------
    /**
     * byteArrayToHexString: {0x1A, 0x2B} gives "1A2B".
     * @param aByteArray the bytes
     * @return String, two upper case hex digits per byte
     */
    public static String byteArrayToHexString(final byte[] aByteArray)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < aByteArray.length; i++)
        {
            sb.append(kHexDigits.charAt((aByteArray[i] >> 4) & 0x0F));
            sb.append(kHexDigits.charAt(aByteArray[i] & 0x0F));
        }
        return sb.toString();
    }

    //----------------------------------------------------------------------
    /**
     * convertToHexString: 5 gives "05", 300 gives "012C" (always an even number of digits).
     * @param aValue a non negative int
     * @return String
     */
    public static String convertToHexString(final int aValue)
    {
        String hex = Integer.toHexString(aValue).toUpperCase();
        if (hex.length() % 2 != 0)
        {
            hex = "0" + hex;
        }
        return hex;
    }
}
