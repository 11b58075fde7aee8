package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//----------------------------------------------------------------------
/**
 * MicroLinkBinary implements an arbitrary-sized binary data buffer encoding
 * of the MicroLink Data Types.
 * <p>
 * This Java-style implementation has a getValue that returns a byte[]
 * array. A method to see what that byte array is as a hex string is also
 * useful for tracing.
 */
public class MicroLinkBinary extends AbstractMicroLinkDataType implements
                                    IMicroLinkDataType, Cloneable {

    ////----------------------------------------------------------------------
    // statics

    /**
     * private static final Logger theLogger.
     */
    private static final Logger theLogger = LogManager.getLogger(MicroLinkBinary.class);
    //----------------------------------------------------------------------
    // instance storage

    /** The the max size a binary can be. */
    private int theMaxSize = 240;

    /** The the size. */
    private int theSize = 0;

    /** The the Content of this binary string. */
    private byte[] theByteValue = null;

    /** The the Cached Readable String. */
    private String theCachedReadableString = null;

    /** The theMaxBinary. */
    private int theMaxBinary = 255;

    /** The theMinBinary.  */
    private int theMinBinary = 0;
    
    /**
     * Abstract methods insist that we have these.
     * @return boolean.
     */
    public boolean hasMaxMinValue() {
        return false;
    }
    
    /**
     * Abstract methods insist that we have these.
     * @return boolean.
     */
    public boolean isSigned() {
        return false;
    }

    //----------------------------------------------------------------------
    /**
     * MicroLinkBinary constructor.
     */
    public MicroLinkBinary(final int aMaxSize) throws Exception {

        // Accepted sizes are 1 to theMaxBinary (255). The buffer starts at full size.
        if (aMaxSize < 1) {
            throw new Exception("aSize=" + aMaxSize + " is too small.");
        }
            
        if (aMaxSize > theMaxBinary) {
            throw new Exception("Size " + aMaxSize + " is too big.");
        }

        theMaxSize = aMaxSize;
                      
        theSize = aMaxSize;
        theByteValue = new byte[theSize];
        // clear() runs only after theByteValue is allocated.
        clear();
    }

    //----------------------------------------------------------------------
    // java stuff Cloneable

    /**
     * Clone an existing MicroLinkBinary string.
     * @return an Object that can be cast as another MicroLinkBinary
     * but with newly allocated storage.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone() shares the array, so it is copied to keep the clone's bytes independent.
        MicroLinkBinary rc = (MicroLinkBinary) super.clone();
        if (null != theByteValue) {
            rc.theByteValue = theByteValue.clone();
        }
        return rc;
    }

    //----------------------------------------------------------------------
    /**
     * What type is it? 
     * @see com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType#getType()
     * @return the type as defined by the MicroLink TYPE enum.
     */
    @Override
    public int getType() {
        return TYPE_BINARY;
    }

    //----------------------------------------------------------------------
    /**
     * getValueByteArray
     * @return the internal C-style encoded bits as a byte array
     */
    public byte[] getValueByteArray() {
        // This is the internal buffer, not a copy.
        return theByteValue;
    }

    //----------------------------------------------------------------------
    /**
     * getValueHexString
     * @return String
     */
    public String getValueHexString() {

        // get arg
        assert (theSize >= 1);
        assert (theMaxSize >= theSize);
        assert (null != theByteValue);
        assert (theByteValue.length == theSize);

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < theByteValue.length; ++i) {

            // Masking with 255 reads the byte as unsigned; without it, -1 would print as
            // "ffffffff". 0x0A gives "a", which is padded to "0A" below.
            String valueStr = Integer.toHexString(theByteValue[i] & 255);

            // now 1 or 2 digits
            assert (null != valueStr);
            assert ((1 == valueStr.length()) || (2 == valueStr.length()));

            if (1 == valueStr.length()) {
                valueStr = "0" + valueStr;
            }
            result.append(valueStr.toUpperCase());
        }
        return result.toString();
    }


    //----------------------------------------------------------------------
    /**
     * getValueAsNumericString
     * 
     * @param aNumericType - NUMERIC_TYPE_HEXADECIMAL.
     *
     * @return String
     */
    public String getValueAsNumericString(final int aNumericType) {
	// Only hexadecimal is produced. Any other kind throws UnsupportedOperationException.
	if (aNumericType == NUMERIC_TYPE_HEXADECIMAL)
    	{
		return getValueHexString();
	}
 	throw new UnsupportedOperationException( "MicroLinkBinary does not support NUMERIC_TYPE_HEXADECIMAL" );
    }

    //----------------------------------------------------------------------
    /**
     * setValueFromHexString
     * @param aHexString
     */
    public void setValueFromHexString(final String aHexString) throws Exception {

        // get arg
        Validator.nullObject("aHexString", aHexString);
        assert (theSize >= 1);
        assert (theMaxSize >= theSize);

        // An odd length drops the last character, so "1A2" gives one byte. Non-hex digits make
        // Integer.valueOf throw NumberFormatException.
        byte[] byteArray = new byte[aHexString.length() / 2];

        for (int i = 0; i < byteArray.length; ++i) {

            String valueStr = aHexString.substring(2 * i, 2 * i + 2);

            assert (null != valueStr);
            // "FF" parses to 255 and is stored as the signed byte -1.
            byte valueByte = (byte) (Integer.valueOf(valueStr, 16).intValue());
            byteArray[i] = valueByte;
        }

        setValueFromByteArray(byteArray);
    }

    //----------------------------------------------------------------------
    /**
    * setValueFromByteArray
    *@param aByteArray
    *@throws Exception - The Byte Array Size " + aByteArray.length + " is too large
    */
    public void setValueFromByteArray(final byte[] aByteArray) throws Exception {
     
        // validate arg
        Validator.nullObject("aByteArray", aByteArray);
    
        // Input longer than the buffer is rejected here only when range checking is on. The copy
        // right-justifies shorter input: two bytes into a four-byte buffer land at indices 2 and
        // 3, and indices 0 and 1 are zeroed.
        if (Connection.getRangeCheck() == true) {
            assert (theSize >= 1);
            assert (null != theByteValue);
            assert (theByteValue.length == theSize);
    
            if ((aByteArray.length > theSize) || (aByteArray.length > theMaxSize )){
                throw new Exception("The Byte Array Size  " + aByteArray.length + " is too large for  " + theSize + " bytes ");
            }
        }
    
        //copy the bytes with the right justification requirements
        Arrays.fill(theByteValue, 0, Math.max(0, theByteValue.length - aByteArray.length), (byte) 0);
        System.arraycopy(aByteArray , 0 , theByteValue , theByteValue.length - aByteArray.length , aByteArray.length);
    
    }
    
    //----------------------------------------------------------------------
    /**
     * getNumericString - used in subclasses also.
     * @param aHexString
     * @return String
     * @throws Exception
     */
	public static String getNumericString(final String aHexString) throws Exception {
       
        // BigInteger turns any length of hex into decimal without overflow: "FF" gives "255" and
        // "0100" gives "256". An empty string gives "0".
        String hexChars = "0123456789ABCDEF";
    
        String hexStr = aHexString.toUpperCase();
    
        BigInteger value = new BigInteger("0");
        int len = hexStr.length();
    
        for (int i = 0; i < len; ++i) {
            int pos = hexChars.indexOf(hexStr.charAt(i));
            value = value.multiply(BigInteger.valueOf(16));
            value = value.add(BigInteger.valueOf(pos));
        }
        return value.toString();
    }

    //----------------------------------------------------------------------
    /**
     * Get size (in bytes) of this data type object-- but NOT
     * how big this datatype can grow, which may be more than the
     * current size.
     * 
     * @return the size in bytes
     */
    public int getSize() {
        // This is the current size, which setValueFromSizedString can change. The limit is
        // getMaxSize.
        return theSize;
    }

    public int getMaxSize() {
        return theMaxSize;
    }
    
    //----------------------------------------------------------------------
    /**
     * setValueFromSizedString-- loads up a MicroLinkBinary with a size-variable
     * string that contains X bytes; and the X might be more than one byte.
     * @param aSize the number of bytes in the string -- must match up
     * with pair of hex characters in aValueStr (ie if aSize = 2 then aValueStr should be
     * like "1234").
     * @param aValueStr
     * @throws Exception  If an Exception occurs.
     */
    public void setValueFromSizedString(final int aSize, final String aValueStr) throws Exception {

        // get arg
        Validator.nullObject("aValueStr", aValueStr);
        assert (theMaxSize >= 1);

        // Sizes 1 to theMaxSize are accepted.
        if (aSize < DATATYPE_MIN_SIZE) {
            throw new Exception(aSize + " < DATATYPE_MIN_SIZE(" + DATATYPE_MIN_SIZE + ")");
        } else if (aSize > theMaxSize) {
            throw new Exception(aSize + " > " + theMaxSize);
        } else {
            theSize = aSize;
        }
        // A fresh zeroed buffer comes before the load, so short input is padded with leading
        // zeros: size 3 with "1234" gives 00 12 34. The asserts on buffer length also rely on
        // this.
        theByteValue = new byte[theSize];
        setValueFromHexString(aValueStr);
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType#getValueStringForDescribedData()
     */
 
    public String getValueStringForDescribedData() {
        return getValueHexString();
    }

    @Override
    public String toDescriptiveString() {
        return null;
    }

    /**
     * For the slave devices we don't perform checking
     */
    @Override
    public void setSlaveValueFromByteArray(final java.lang.String aslaveName , final byte[] aByteArray) throws Exception {

        Validator.nullObject("aByteArray", aByteArray);

        if ((aByteArray.length > theSize )){
            theLogger.warn(aslaveName + " aByteArray.length:"+ aByteArray.length +" > theSize: "+ theSize );
        }

        // Unlike setValueFromByteArray, slave data is copied left-justified from index 0, with no
        // range check. Oversize input is only logged, and the bytes past the buffer are dropped.
        System.arraycopy(aByteArray , 0 , theByteValue , 0, Math.min(aByteArray.length, theByteValue.length));
        
        // The cached string is the decimal value of the whole buffer: buffer bytes 01 00 give
        // "256".
        theCachedReadableString = getNumericString(getValueAsNumericString( NUMERIC_TYPE_HEXADECIMAL));
    }

    @Override
    public void setSlaveValueFromHexString(final java.lang.String aslaveName , final java.lang.String aHexString) throws Exception {


        // get arg
        Validator.nullObject("aHexString", aHexString);
        assert (theSize >= 1);
        assert (theMaxSize >= theSize);

        // An odd length is only logged. The division below then drops the last character.
        if(aHexString.length()% 2 != 0){
            theLogger.warn(aslaveName + " Length of String must be an even number(prefix with 0) to be an encoded Hex String: \""+ aHexString+"\" ("+ aHexString.length()+")");
        }

        // An overlong string is only logged here.
        if(aHexString.length()/2  > theSize ){
            theLogger.warn(aslaveName + " Hex String \""+ aHexString+"\" too long ("+ aHexString.length()+") to fit in MicroLinkBinaryPointString with buffer of size "+ theMaxSize);
        }


        byte[] byteArray = new byte[aHexString.length() / 2];

        for (int i = 0; i < byteArray.length; ++i) {

            String valueStr = aHexString.substring(2 * i, 2 * i + 2);

            assert (null != valueStr);
            byte valueByte = (byte) (Integer.valueOf(valueStr, 16).intValue());
            byteArray[i] = valueByte;
        }

        setSlaveValueFromByteArray(aslaveName ,byteArray);
    

    }
}
