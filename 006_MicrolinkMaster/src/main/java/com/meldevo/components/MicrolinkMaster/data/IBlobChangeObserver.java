package com.meldevo.components.MicrolinkMaster.data;

/**
 * 
 * The blob change callback interface.
 *
 */
public interface IBlobChangeObserver {

    /**
     * updates change event.
     *
     *@param aStartingRow - the top left row of the blob.
     *@param aByteArray - the byte array data.
     */
    void update(final int aStartingRow, final byte[] aByteArray);
}
