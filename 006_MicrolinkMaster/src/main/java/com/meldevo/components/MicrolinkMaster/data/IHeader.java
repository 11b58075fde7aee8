package com.meldevo.components.MicrolinkMaster.data;

/**
 * Interface for Microlink headers.
 *
 */
public interface IHeader {

    /**
     * getBytes
     * @return byte[]
     */
    byte[] getBytes();

    /**
     * getStringValue
     * @return java.lang.String
     */
    String getStringValue();

    /**
     * getHeaderByteLength.
     * @return returns the number of bytes in the header record
     */
    int getHeaderByteLength();

    /**
     * getStartingRow
     * @return int
     */
    int getStartingRow();

    /**
     * getOffset
     * @return int
     */
    int getOffset();
}
