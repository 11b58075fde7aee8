package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicroLinkBitfield extends AbstractMicroLinkDataType
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkBitfield.class);

    private boolean theIsExclusiveBool = false;
    private AbstractMicroLinkDataType.MicroLinkLongValue theMask;
    protected Vector<BitFieldValue> theBitInfoVector = new Vector<BitFieldValue>();

    public MicroLinkBitfield(int aSize, boolean aIsExclusiveBool)
        throws Exception
    {
        super(false, aSize, false);
        this.theIsExclusiveBool = aIsExclusiveBool;
        this.theAlwaysIncludeSizeInBlob = true;
    }

    public void addBitFieldValueInfo(final BitFieldValue aBitFieldValue)
        throws Exception
    {
        Validator.nullObject("BitFieldValue", aBitFieldValue);

        // Duplicates are found through Vector.contains, which uses BitFieldValue.equals. A
        // duplicate throws and leaves the list unchanged.
        if (theBitInfoVector.contains(aBitFieldValue))
        {
            throw new Exception(
                "A BitFieldValue for bit position " +
                aBitFieldValue.theBitFieldIndex +
                " has already been defined for this MicroLinkBitfield. " +
                "Cannot define two values for the same bit position."
            );
        }
        theBitInfoVector.add(aBitFieldValue);
    }

    /**
     * Returns the live vector, not a copy.
     */
    public Vector<BitFieldValue> getBitInfoVector()
    {
        return theBitInfoVector;
    }

    /**
    * Changes the byte size of this MicroLinkBitfield and resets its value
    * to 0.
    */
    public void adjustSize(int aNewByteSize)
        throws Exception
    {
        // theSize changes before the reset, so it stays changed if the reset throws. The reset
        // goes to super, which skips this class's mask check.
        theSize = aNewByteSize;
        try
        {
            super.setValueFromLong(0);
        }
        catch (Exception e)
        {
            throw new Exception(
                "Unable to set size of MicroLinkBitfield to "+
                aNewByteSize,
                e);
        }
    }

    private static int getNumBitsSet(long aLong)
    {
        int numBits = 0;

        // For example, 0b1100 goes to 0b1000, then to 0, which counts 2. A negative value ends
        // after at most 64 passes.
        while (aLong != 0)
        {
            aLong &= aLong - 1;
            // Clears the lowest set bit each iteration.
            numBits++;
        }

        return numBits;
    }

    private static int getFirstBitSetPosition(long aLong)
    {
        int bit = 0;

        // Finds the index of the lowest set bit, so 0b1000 gives 3 and zero gives -1.
        for(bit = 0; bit < 64 /* 64 bits in a long */; bit++)
        {
            if((aLong & (1L << bit)) != 0)
            {
                break;
            }
        }

        // If the long has no bits set, return -1.
        if(bit == 64 /* 64 bits in a long */)
        {
            bit = -1;
        }

        return bit;
    }

    /**
     * Sets the bit at position aBitNumber in to aLong
     * @param aLong
     * @param aBitNumber
     */
    private static long setBit(final long aLong, final int aBitNumber)
    {
        // The shift count uses only its low six bits, so aBitNumber 64 sets bit 0.
        return aLong | (1L << aBitNumber);
    }

    /**
     * Clears the bit at position aBitNumber in to aLong
     * @param aLong
     * @param aBitNumber
     */
    private static long clearBit(long aLong, int aBitNumber)
    {
        return aLong & ~(1L << aBitNumber);
    }

    /**
    * This method sets a bit within the MicroLinkBitMap and should
    * be used by services internally to set a bit within the BitField.
    */
    public void setBit(Integer aBitNumber)
        throws Exception
    {
        if (aBitNumber != null)
        {
            long bValueAsLong = getValueAsLong();
            // Check range of aBitNumber
            if (aBitNumber.intValue() >= (theSize * 8 /* bits per byte */))
            {
                throw new Exception (
                    "Bit position specified (" +
                    aBitNumber +
                    ") is out of range for data item of size " +
                    theSize + " bytes.");
            }
            setValueFromLong(setBit(bValueAsLong, aBitNumber.intValue()));
        }
    }

    /**
    * This method clears the bit at position aBitNumber.
    */
    public void clearBit(int aBitNumber)
        throws Exception
    {
        // There is no range check here, and Java uses only the low six bits of the shift count, so
        // 64 clears bit 0.
        setValueFromLong(clearBit(getValueAsLong(), aBitNumber));
        return;
    }

    /**
    * Overrides super.setValueFromLong().
    */
    @Override
    public void setValueFromLong(long aLong)
        throws Exception
    {
            // Without range checking, the mask and exclusive rules are not applied at all.
            if (Connection.getRangeCheck())
            {
                /*
                * Check the mask.  The value to be set must match
                * the mask.
                */
                if (theMask == null)
                {
                    throw new Exception(
                        "Cannot set value before setting mask.");
                }
                else if ( (aLong & getMaskAsLong()) != aLong )
                {
                    throw new Exception(
                        "Cannot set usage value to " +
                        aLong +
                        " as it conflicts with the mask for this " +
                        "MicroLinkBitField: 0x" +
                        theMask.toHexString());
                }

                // Zero passes, and an exclusive bitfield may hold at most one set bit.
                if (isMutuallyExclusive() && getNumBitsSet(aLong) > 1)
                {
                    throw new Exception(
                        "Cannot set usage value to \"" +
                        aLong +
                        "\" as this value has more than 1 bit set " +
                        "and this usage is a mutually exclusive " +
                        "MicroLinkBitField.");
                }
            }
            super.setValueFromLong(aLong);
    }

    /**
     * Overrides super.setValueFromByteArray().
     */
    @Override
    public void setValueFromByteArray
        (byte[] abyte)
        throws Exception
    {
        // Byte input is routed through setValueFromLong so it gets the same mask and exclusive
        // checks.
        setValueFromLong((new MicroLinkLongValue(abyte)).getLongValue());
    }

    public boolean isMutuallyExclusive()
    {
        return theIsExclusiveBool;
    }

    /**
     * Not to be invoked by the user, an internal method that reveals the "type"
     * of the data item for serialization.
     * @return  902 (decimal)
     */
    @Override
    public int getType()
    {
        return TYPE_BITFIELD;
    }

    public String getMaskHexStr()
        throws Exception
    {
        if (theMask == null)
        {
            throw new Exception("Mask is not set. Cannot get mask.");
        }
        return theMask.getAsNumericString(
            NUMERIC_TYPE_HEXADECIMAL);
    }

    long getMaskAsLong()
        throws Exception
    {
        if (theMask == null)
        {
            throw new Exception("Mask is not set. Cannot get mask.");
        }
        return getAsLong(theMask);
    }

    public void setMaskHex(String aMaskHexStr)
        throws Exception
    {
        try
        {
            // On failure, theMask keeps its previous value.
            theMask = new MicroLinkLongValue(aMaskHexStr);
        }
        catch (Exception e)
        {
            throw new Exception
                ("Unable to set mask value : "+e.getMessage(), e);
        }
    }

    @Override
    public void appendTypeSpecificExtraDeviceDescriptorInfo(
        boolean aIncludeMaxMin,
        StringBuffer aBuffer
    )
    {
        try
        {
            assert !hasMaxMinValue();
            assert theMask != null;
        }
        catch (Exception e)
        {
        }

        super.appendTypeSpecificExtraDeviceDescriptorInfo(
            aIncludeMaxMin,
            aBuffer
        );

        assert aBuffer != null;
        assert theMask != null;
        if (aBuffer == null)
        {
            return;
        }

        // The mask follows the base info as uppercase hex after its operator id. Without a mask
        // neither is written.
        try
        {
            aBuffer.append(ReservedOperators.kBitMaskOp.getId() + getMaskHexStr().toUpperCase());
        }
        catch (Exception e)
        {
            theLogger.error("appendTypeSpecificExtraDeviceDescriptorInfo: " + e.getMessage());
            assert false;
        }
    }

    @Override
    public String toDescriptiveString()
    {
        String descriptiveString = "";

        long bitFieldValueAsLong = getValueAsLong();

        // Add description only if
        // - This device is a MutuallyExclusiveBitFied and
        // - The MicroLinkBitfield value represents a set bit.
        if ( isMutuallyExclusive() &&
             bitFieldValueAsLong != 0)
        {
            int firstBitSet = getFirstBitSetPosition(bitFieldValueAsLong);
            assert firstBitSet != -1;

            assert theBitInfoVector != null;

            // If a description exists for the first set bit, it should be
            // added to the descriptiveString (values are equal by bit index).
            int bitInfoPos = theBitInfoVector.indexOf(new BitFieldValue(firstBitSet, null, null));
            if (bitInfoPos != -1)
            {
                BitFieldValue bitFieldValue =
                    theBitInfoVector.get(bitInfoPos);
                assert bitFieldValue != null;
                descriptiveString = ": bit " + firstBitSet +
                                    " - \"" + bitFieldValue.getName() + "\"";

            }

        }

        return descriptiveString;
    }

    /**
     * Slave values are trusted: problems are only logged, not rejected.
     * Overrides super.setSlaveValueFromByteArray().
     */
    @Override
    public void setSlaveValueFromByteArray(final String aDescription,
        byte[] abyte)
        throws Exception
    {
        setSlaveValueFromLong(aDescription, (new MicroLinkLongValue(abyte)).getLongValue());
    }

    @Override
    protected void setSlaveValueFromLong(final String aDescription,long aLong)
        throws Exception
    {
        if (theMask == null)
        {
            theLogger.warn(aDescription + " setting value before setting mask.");
        }
        // These are warnings only, so the value is stored even when it breaks the mask or the
        // exclusive rule. A missing mask just skips the mask check.
        if (theMask != null && (aLong & getMaskAsLong()) != aLong)
        {
            theLogger.warn(
                aDescription + " usage value \"" + aLong+
                "\" conflicts with the mask for this MicroLinkBitField: 0x" +
                    theMask.toHexString());
        }
        if (isMutuallyExclusive() && getNumBitsSet(aLong) > 1)
        {
            String msg = aDescription + " usage value \"" +
                aLong + "\" has more than 1 bit set and this usage is a " +
                    "mutually exclusive MicroLinkBitField.";
            theLogger.warn(msg);
        }
        super.setSlaveValueFromLong(aDescription, aLong);
    }
}
