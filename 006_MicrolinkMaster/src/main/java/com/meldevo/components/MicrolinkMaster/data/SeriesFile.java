package com.meldevo.components.MicrolinkMaster.data;

import java.util.Vector;

//----------------------------------------------------------------------
/**
 * A UPS series as the master sees it: the blob row length, the data
 * elements of the series in descriptor order, and the capability bits of
 * the connected device, against which conditional descriptors are chosen.
 */
public class SeriesFile
{
    private String theRowLength;
    private long theCapability;
    private Vector<DataElement> theElements = new Vector<DataElement>();

    /**
     * SeriesFile
     * @param aRowLength the blob row length, decimal text
     * @param aCapabilityHex the capability bits of the connected device, hex
     */
    public SeriesFile(final String aRowLength, final String aCapabilityHex)
    {
        theRowLength = aRowLength;
        theCapability = Long.parseUnsignedLong(aCapabilityHex, 16);
    }

    public String getRowLength()
    {
        return theRowLength;
    }

    public void addElement(final DataElement anElement)
    {
        theElements.add(anElement);
    }

    /**
     * getDescriptorBytes
     * @param withCondDesc true for the tagged (conditional) descriptor
     * @return the hex descriptor of all elements, in order
     */
    public String getDescriptorBytes(final boolean withCondDesc) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        for (DataElement e : theElements)
        {
            e.getDescriptorBytes(sb, withCondDesc);
        }
        return sb.toString();
    }

    /**
     * isConditionalDescValid
     * @param aBitMaskHex the key of a conditional descriptor
     * @return true when the device has every bit of the key
     */
    public boolean isConditionalDescValid(final String aBitMaskHex)
    {
        if (aBitMaskHex == null || aBitMaskHex.length() == 0)
        {
            return false;
        }
        long key = Long.parseUnsignedLong(aBitMaskHex, 16);
        return (theCapability & key) == key;
    }
}
