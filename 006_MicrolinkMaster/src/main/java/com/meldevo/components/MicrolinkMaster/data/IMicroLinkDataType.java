package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * IMicroLinkDataType defines an interface for specialized data
 * types in form of Java classes that support IMicroLinkDataType.
 * The bit manipulations are always done on the
 * same bit numbers of the same C-style byte arrays.
 */
public interface IMicroLinkDataType 
{
    //----------------------------------------------------------------------
    // constants

    /**
     * Minimum data type size in bytes.
     */
    public static final int DATATYPE_MIN_SIZE = 1; // 1 byte long or 2 hex characters long
    /** max unsigned size for unsigned intergers */
    public static final int DATATYPE_MAX_UNSIGNED_SIZE = 16;
    /** max signed size for signed intergers */
    public static final int DATATYPE_MAX_SIGNED_SIZE = 8;
    
    /** Numeric string kinds that getValueAsNumericString can return. */
    /** getValueAsNumericString lower bound */
    public static final int NUMERIC_TYPE_LOWERBOUND = 0;
    /** getValueAsNumericString */
    public static final int NUMERIC_TYPE_DECIMAL = 1;
    /** getValueAsNumericString */
    public static final int NUMERIC_TYPE_HEXADECIMAL = 2;
    /** getValueAsNumericString */
    public static final int NUMERIC_TYPE_BINARY = 3;
    /** getValueAsNumericString upper bound */
    public static final int NUMERIC_TYPE_UPPERBOUND = 4;
                           
    /** The type mark begin enum. */
    public static final int TYPE_MARK_BEGIN_ENUM = 900;
    
    /** The type enumeration. */
    public static final int TYPE_ENUMERATION = 901;
    
    /** The type bitfield. */
    public static final int TYPE_BITFIELD = 902;
    
    /** The type bp integer. */
    public static final int TYPE_BPINTEGER = 903;
    
    /** The type string. */
    public static final int TYPE_STRING = 904;
    
    /** The type bp string. */
    public static final int TYPE_BPSTRING = 905;
    
    /** The type binary. */
    public static final int TYPE_BINARY = 906;
    
    /** The type mark end enum. */
    public static final int TYPE_MARK_END_ENUM = 907;

    //----------------------------------------------------------------------
    /**
     * What type is it?
     * @return the type (an int constant) from the MicroLink protocol
     */
    public int getType();

    //----------------------------------------------------------------------
    /**
     * Go from the byte array's representation to our representation.
     */
    public void setValueFromByteArray(byte[] aByteArray) throws Exception;

    /**
     * Go from the byte array representation to ours in the
     * hex strings that the protocol uses.
     */
    public void setValueFromHexString(String aHexString) throws Exception;

    /**
     * getValueByteArray
     * @return the internal C-style encoded bits in a byte array
     */
    public byte[] getValueByteArray();

    /**
     * get value as a numeric string (may be binary, decimal or hex).
     */
    public String getValueAsNumericString(int aType);

    /**
     * Get value to use in doDescribedData.
     */
    public String getValueStringForDescribedData();

    /**
     * addDeviceDescriptorTypeSpecificInfo
     * Append a string from
     * enum type's  valueToStringMap<Integer , String>
     */
    public void appendTypeSpecificExtraDeviceDescriptorInfo(boolean aAddTextTokens , StringBuffer sb);

    //----------------------------------------------------------------------
    /**
     *  Get size (in bytes).
     * @return the size in bytes.
     */
    public int getSize();

    //----------------------------------------------------------------------
    /**
     *  Clear (to zero resting position).
     */
    public void clear();

    //----------------------------------------------------------------------
    /**
     * toString
     * @return String.
     */
    public String toString();
    
    // ---------------------------------------------------------------------
    /**
     * toDescriptiveString
     * @return String.
     */
    public String toDescriptiveString();
    
    /**
     * Set the value from a byte string
     * 
     * @param aslaveName name of the slave
     * @param aByteArray array of bytes
     * @throws Exception can throw an exception
     */
    void setSlaveValueFromByteArray(java.lang.String aslaveName, byte[] aByteArray) throws Exception;

    /**
     * Set the value from a hex string
     * 
     * @param aSlaveName name of the slave
     * @param aHexString array of bytes
     * @throws Exception can throw an exception
     */
    void setSlaveValueFromHexString(java.lang.String aSlaveName, java.lang.String aHexString) throws Exception;
}
