package com.meldevo.components.MicrolinkMaster.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

// ================================================================
/**
 * MicroLinkBinaryPointInteger where the BP can be to the right of the least significant bit.
 */
public class MicroLinkBinaryPointInteger extends AbstractMicroLinkDataType {

    // ----------------------------------------------------------------
    // instance storage

    int theBinaryPointLocation = 0;

    /**
     * Number of digits shown after the decimal point.
     */
    int theDisplayDecPointLocation = 0;

    // ----------------------------------------------------------------
    /**
     * constructor: set size and isSigned.
     * 
     * @param aSize
     *            number of bytes in the size of the integer
     * @param aisSigned
     *            if true the integer may be negative; if false it will always be positive or 0.
     */
    public MicroLinkBinaryPointInteger(final int aSize, final boolean aisSigned) throws Exception {

        //arrange the parent constructor with this hier: boolean hasMaxMin, int size, boolean isSigned
        super(true, aSize, aisSigned);

    }

    // ---------------------------------------------------------------------
    /**
     * constructor with an initial byte value.
     * 
     * @param aByteValue
     *            unsigned byte stored in a signed Java datatype
     */
    public MicroLinkBinaryPointInteger(final byte[] aByteValue, final int aSize,
                                                final boolean aisSigned) throws Exception {

        // The first argument sets hasMaxMin to true, as in the size-only constructor.
        super(true, aByteValue, aSize, aisSigned);
    }
    
    /**
     * What type is it?
     * 
     * @see com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType#getType()
     * @return the type as defined by the MicroLink TYPE enum
     */
    
    public int getType() {
        return TYPE_BPINTEGER;
    }

    /**
     * getBinaryPointLocator
     * 
     * @return int
     */
    public int getBinaryPointLocator() {
        return theBinaryPointLocation;
    }

    // ---------------------------------------------------------------------
    /**
     * setBinaryPointInformation --set after object created.
     * 
     * @param aBinaryPointLocation
     *            number of bits to the right of the B0 to get to hex point an always positive
     *            number
     * @param aDisplayDecPointLocation
     *            number of digits to the right of the decimal point that MicroLinkMaster should use.
     */
    public void setBinaryPointInformation(final int aBinaryPointLocation,
                                                    final int aDisplayDecPointLocation)
                                                                        throws Exception {

        assert (theSize > 0);
        // The binary point may sit anywhere from 0 to the full bit width, which is 0 to 16 for a
        // 2-byte value.
        if (aBinaryPointLocation < 0 || aBinaryPointLocation > (theSize * 8)) {
            throw new Exception("<binaryPointLocation>: " + aBinaryPointLocation
                + " > than <size> (in bits): " + (theSize * 8));
        }
        if (aDisplayDecPointLocation < 0) {
            throw new Exception("aDisplayDecPointLocation < 0");
        }

        theBinaryPointLocation = aBinaryPointLocation;
        theDisplayDecPointLocation = aDisplayDecPointLocation;

    }

    // ---------------------------------------------------------------------
    /**
     * getValueAsString.
     * 
     * @param aNumericType
     *            NUMERIC_TYPE_DECIMAL.
     * @return String
     */
    public String getValueAsNumericString(final int aNumericType) {

        String rc = "";
        // Kinds outside decimal to binary return an empty string.
        if ((aNumericType < NUMERIC_TYPE_DECIMAL) || (aNumericType > NUMERIC_TYPE_BINARY)) {
            return rc;
        }
        switch (aNumericType) {
        case NUMERIC_TYPE_DECIMAL:
            // Any failure while building the decimal string leaves the empty string as the result.
            try {
                rc = getBPIValueAsString();
            } catch (Exception e) {
               // Ignore all exceptions.
            }
            break;
        default:
            rc = super.getValueAsNumericString(aNumericType);
        }
        return rc;

    }

    // ---------------------------------------------------------------------
    /**
     * getBPIValueAsString.
     * 
     * @return String
     */
    public String getBPIValueAsString() {

        return getBPIString(getValueAsLong());
    }

    // ---------------------------------------------------------------------
    /**
     * getBPIMinAsString.
     * 
     * @return String
     */
    public String getBPIMinAsString() {

        if (hasMaxMinValue())
            return getBPIString(getMinAsLong());
        else
            return "";
    }

    // ---------------------------------------------------------------------
    /**
     * getBPIMaxAsString.
     * 
     * @return String.
     */
    public String getBPIMaxAsString() {

        if (hasMaxMinValue())
            return getBPIString(getMaxAsLong());
        else
            return "";
    }

    // ---------------------------------------------------------------------
    /**
     * getBPIString.
     * 
     * @param aBPIValue
     * @return String
     */
    public String getBPIString(final long aBPIValue) {

        double before = aBPIValue;
        // The divisor is 2 to the power of the binary point. For example, raw 300 with point 4
        // gives 300 / 16 = 18.75.
        double divisor = 1L << theBinaryPointLocation;

        assert (divisor != 0);
        assert (theSize > 0);
        assert (theBinaryPointLocation >= 0 && theBinaryPointLocation <= (theSize * 8));
        assert (theDisplayDecPointLocation >= 0);
        BigDecimal bd = new BigDecimal(before / (divisor));
        // HALF_UP rounding to the display digits: 18.75 shown with 1 digit gives "18.8".
        return bd.setScale(theDisplayDecPointLocation, RoundingMode.HALF_UP).toString();
    }

    // ---------------------------------------------------------------------
    /**
     * setBPIFromDecimalString.
     * 
     * @param aBPIValueString
     */
    public void setBPIFromDecimalString(final String aBPIValueString) throws Exception {

        if (Connection.getRangeCheck()) {
            assert (theSize > 0);
            assert (theBinaryPointLocation >= 0);
            assert (theDisplayDecPointLocation >= 0);
            // A non-numeric string makes Double.parseDouble throw NumberFormatException before any
            // value is stored.
            double v = Double.parseDouble(aBPIValueString);
            double shifttedValue = v * (1L << theBinaryPointLocation);
            // Values that do not fit a long are rejected. Adding 0.5 away from zero before
            // truncating rounds half away from zero: 18.8 * 16 = 300.8 becomes 301, 2.5 becomes
            // 3, and -12.5 * 256 stays -3200.
            if (shifttedValue >= Long.MIN_VALUE && shifttedValue <= Long.MAX_VALUE)
                setValueFromLong((long) (shifttedValue + (shifttedValue < 0 ? -0.5 : 0.5)));
            else {
                throw new Exception("Specified value is too large to be stored "
                                              + "in this BinaryPointInteger.");
            }
        } else {
            // Without range checking there is no rounding, so 300.8 truncates to 300. Doubles
            // beyond the long range saturate at Long.MIN_VALUE or Long.MAX_VALUE under Java's cast
            // rules.
            setValueFromLong((long) (Double.parseDouble(aBPIValueString) * (1L << theBinaryPointLocation)));
        }
    }

    /**
     * hasMaxMinValue.
     * @return boolean
     */
    public boolean hasMaxMinValue() {
        return super.hasMaxMinValue();
    }

    /**
     * getMaxAsNumericString.
     * 
     * @param aNumericType.
     * @return String.
     */
    public String getMaxAsNumericString(final int aNumericType) throws Exception {
        return super.getMaxAsNumericString(aNumericType);
    }

    //----------------------------------------------------------------------
    /**
     * getMinAsNumericString.
     * 
     * @param aNumericType.
     * @return String
     */
    public String getMinAsNumericString(final int aNumericType) throws Exception {
        return super.getMinAsNumericString(aNumericType);
    }

    /**
    * setMaxMinFromHexStrings.
    * 
    * @param aMaxHexString.
    * @param aMinHexString.
    *@throws Exception  If an Exception occurs.
    */
    public void setMaxMinFromHexStrings(final String aMaxHexString, final String aMinHexString)
                                                                throws Exception {
        super.setMaxMinFromHexStrings(aMaxHexString , aMinHexString);
    }

    // ---------------------------------------------------------------------
    /**
     * getMaxStringForDeviceDescriptor.
     * 
     * @return String
     */
    public String getMaxStringForDeviceDescriptor() throws Exception {
        return super.getMaxStringForDeviceDescriptor();
    }

    // ---------------------------------------------------------------------
    /**
     * getMinStringForDeviceDescriptor.
     * 
     * @return String
     */
    public String getMinStringForDeviceDescriptor() throws Exception {
        return super.getMinStringForDeviceDescriptor();
    }
    /**
     * toDescriptiveString
     * @return the binary point value as a string.
     */

    public String toDescriptiveString() {
        // The descriptive form is the scaled decimal value, for example "18.8".
        return getBPIValueAsString();
    }



}
