package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;
import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Descriptor header: a four byte header followed by the descriptor data.
 */
public class DescriptorHeader implements IHeader {

    /**
     * private static final Logger theLogger.
     */
    private static final Logger theLogger = LogManager.getLogger(DescriptorHeader.class);

    /**
     * private static final String kNEWLINE.
     */
    private static final String kNEWLINE = System.getProperty("line.separator");

    // Index definitions for the device header and for the version number
    /** The k descriptor version. */
    public  static final byte kDescriptorVersion = 0;
    /** The k reserved. */
    public  static final byte kReserved = 1;
    /**
     *  offset to the row in the data for
     *  which this header describes the data type and order.
     */
    public  static final byte kDescribedDataRow = 2;
    /**
     * offset to the value in the data for
     * which this header describes the data type and order.
     */
    public  static final byte kDescribedDataOffset = 3;

    /**
     * The combined header and data bytes.
     */
    private byte[] theDescriptorBytes;

    /**
     *  a string representation of these same rows bytes
     *  suitable for easily displaying the device
     *  descriptor header info.
     */
    private String theDescriptorString;

    /** The the descriptor header bytes. */
    private byte[] theDescriptorHeaderBytes;

    /** The the descriptor header string. */
    private String theDescriptorHeaderString;

    /** The the descriptor data bytes. */
    private byte[] theDescriptorDataBytes;

    /** The the descriptor data string. */
    private String theDescriptorDataString;

    /** The the starting row. */
    private int theStartingRow;

    /** The the offset. */
    private int theOffset;
    
    private int theRowLength;


    /**
     * DescriptorHeader constructor.
     *@param aSeries - the SeriesFile.
     *@param aStartingRow - the staring row address.
     *@param aOffset - the offset.
     *@throws Exception If an Exception occurs.
     */
    public DescriptorHeader(final SeriesFile aSeries, final int aStartingRow, final int aOffset)
                                                        throws Exception {

        // The null check comes before any field is set, so a missing series fails before any
        // header is built.
        if (null == aSeries) {
            theLogger.debug(this.toString() + "Parameter aSeries is null");
            throw new IllegalArgumentException("Parameter aSeries is null");
        }

        theStartingRow = aStartingRow;
        theOffset = aOffset;
        // Integer.parseInt throws NumberFormatException if the series row length is not a decimal
        // number.
        theRowLength = Integer.parseInt(aSeries.getRowLength());

        // Generate the header
        createDescriptorHeader(aSeries);
    }

    /**
     * DescriptorHeader constructor.
     *@param aByteArrayData - the byte array data.
     *@param aStartingRow - the staring row address.
     *@param aOffset - the offset.
     *@param aRowLength - the row length.
     */
    public DescriptorHeader(final byte[] aByteArrayData, final int aStartingRow,
                                        final int aOffset, final int aRowLength) {
        // The array is stored as given, not copied. The header bytes are a copy of its first four
        // bytes, which the setters write together with the combined array; the data fields stay
        // null here.
        theDescriptorBytes = aByteArrayData;
        theDescriptorHeaderBytes = Arrays.copyOf(aByteArrayData, kDescribedDataOffset + 1);
        theStartingRow = aStartingRow;
        theOffset = aOffset;
        theRowLength = aRowLength;
    }

    /**
     * Create a descriptor header.
     *@param aSeries - the SeriesFile.
     *@throws Exception  If an Exception occurs.
     */
    protected void createDescriptorHeader(final SeriesFile aSeries) throws Exception {

        // Gets the Descriptor Bytes data
        theDescriptorDataString = aSeries.getDescriptorBytes(false);
        theDescriptorDataBytes = TypeUtil.getByteArrayFromHexString(theDescriptorDataString);
        if (theLogger.isDebugEnabled()) {
            int dscBytesLen = (null == theDescriptorDataBytes) ? 0 : theDescriptorDataBytes.length;
            theLogger.debug("createDescriptorHeader: dscStr len" + theDescriptorDataString.length());
            theLogger.debug("createDescriptorHeader: dscBytesLen : "
                                                              + dscBytesLen);
            theLogger.debug("createDescriptorHeader: dscStr:" + kNEWLINE
                                                           + theDescriptorDataString);
        }

        // Parsed again from the series, but this copy is only logged.
        int rowLength = Integer.parseInt(aSeries.getRowLength());
    	theLogger.debug("Header: createDescHdr"+": rowLength:"+rowLength);

		Validator.nullOrZeroLengthString("theDescriptorDataString" , 
				                          theDescriptorDataString);
        
        // Four "00" pairs make the four zero header bytes: version, reserved, described row and
        // described offset, at indices kDescriptorVersion to kDescribedDataOffset.
        String descriptorHeader = "00";
		StringBuffer sb = new StringBuffer();
		sb.append(descriptorHeader);
		sb.append(descriptorHeader);
		sb.append(descriptorHeader);
		sb.append(descriptorHeader);
		theDescriptorHeaderString = sb.toString();

		theDescriptorHeaderBytes = TypeUtil.getByteArrayFromHexString(theDescriptorHeaderString);

		// The buffer still holds the header, so the data follows it. For example, data "1A2B"
		// gives "000000001A2B", which is six bytes.
		sb.append(theDescriptorDataString);
		// theDescriptorString is the combined header and data.
        theDescriptorString = sb.toString();
        theLogger.debug("descriptor header: "+theDescriptorString);

        /** @todo why do we use hex strings as intermediaries when converting to and from bytes? 
            ie what's wrong with using bytes directly as the MicroLink protocol is a byte 
            stream */
        theDescriptorBytes = TypeUtil.getByteArrayFromHexString(theDescriptorString);
        if(theDescriptorHeaderBytes == null){
        	theLogger.error("Header: createDescHeader: descriptorHeaderBytes is null");
        }
        
    }

    /**
     * set Version Number
     * @param aValue
     */
    public void setVersion(final int aValue) {
        // The cast keeps only the low 8 bits, so 300 becomes 44. Both arrays are written so the
        // combined bytes and the header bytes stay in step.
        final byte b = (byte) aValue;
        theDescriptorBytes[kDescriptorVersion] = b;
        theDescriptorHeaderBytes[kDescriptorVersion] = b;
    }

    /**
     * setDescribedDataRow
     * @param aValue
     */
    public void setDescribedDataRow(final int aValue) {
        final byte b = (byte) aValue;
        theDescriptorBytes[kDescribedDataRow] = b;
        theDescriptorHeaderBytes[kDescribedDataRow] = b;
    }

    /**
     *  setDescribedDataOffset
     * @param aValue
     */
    public void setDescribedDataOffset(final int aValue) {
        final byte b = (byte) aValue;
        theDescriptorBytes[kDescribedDataOffset] = b;
        theDescriptorHeaderBytes[kDescribedDataOffset] = b;
    }
    
    /**
     * getDescriptorVersion
     * @return byte
     */
    public byte getDescriptorVersion() {
        // The getters read the combined array and return signed bytes, so a stored 200 reads back
        // as -56.
        return theDescriptorBytes[kDescriptorVersion];
    }

    /**
     * getDescribedDataRow
     * @return byte
     */
    public byte getDescribedDataRow() {
        return theDescriptorBytes[kDescribedDataRow];
    }

    /**
     *  getDescribedDataOffset
     * @return byte
     */
    public byte getDescribedDataOffset() {
        return theDescriptorBytes[kDescribedDataOffset];
    }

    /** getStringValue
     * @return String.
     */
    @Override
    public String getStringValue() {

        String value = null;
        try {
            // A conversion failure returns an empty string, never null.
            value = TypeUtil.byteArrayToHexString(theDescriptorBytes);
        } catch (final Exception e) {
            theLogger.error("MicrolinkHeader: getStringValue failed");
            value = "";
        }

        return value;
    }

    /**
     * getStartingRow  row address
     * @return int
     */
    @Override
    public int getStartingRow() {
        return theStartingRow;
    }

    /**
     * getOffset
     * @return int
     */
    @Override
    public int getOffset() {
        return theOffset;
    }
    /**
     * getDescriptorBytes

     * @return byte[]
     */
    @Override
    public byte[] getBytes(){
        // This is the internal array, so writes through it change the header.
        return theDescriptorBytes;
    }
    
    /**
     * Returns the number of bytes in the header record 
     * @return int
     */
    @Override
    public int getHeaderByteLength(){
       // This counts header plus data, so four header bytes with two data bytes give 6.
       return this.theDescriptorBytes.length;
    }
}
