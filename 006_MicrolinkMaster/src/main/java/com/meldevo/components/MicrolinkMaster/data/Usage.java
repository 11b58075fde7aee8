package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;

//----------------------------------------------------------------------
/**
 * A usage: one MicroLink data item.  It holds its dictionary definition
 * (name, hex id, description, access, units, size) and its typed value
 * theValRef.  theByteWidth is the width the series gives it in the blob.
 * With forCondDescParsing set, a Constraint collects the usage's tagged
 * (conditional) descriptor bytes here.
 */
public class Usage
{
    /** the typed value */
    public IMicroLinkDataType theValRef;
    /** width of the value in the blob, in bytes */
    public int theByteWidth;
    /** set while a Constraint builds the conditional descriptor bytes */
    public boolean forCondDescParsing;

    private String theName;
    private String theId;
    private String theDescription;
    private String theAccess;
    private String theUnits;
    private String theSize;
    private String theNamespaceId;
    private DataElement theParentRef;
    private boolean theDescriptorLimitsVal;
    private boolean theDescriptorDefaultVal;
    private StringBuffer theUsageDescBytesWCondDesc = new StringBuffer();

    public Usage()
    {
    }

    public String getName()
    {
        return theName;
    }

    public void setName(final String aName)
    {
        theName = aName;
    }

    /** @return the hex id */
    public String getId()
    {
        return theId;
    }

    public void setId(final String anId)
    {
        theId = anId;
    }

    public String getDescription()
    {
        return theDescription;
    }

    public void setDescription(final String aDescription)
    {
        theDescription = aDescription;
    }

    public void setAccess(final String anAccess)
    {
        theAccess = anAccess;
    }

    public String getUnits()
    {
        return theUnits;
    }

    public void setUnits(final String aUnits)
    {
        theUnits = aUnits;
    }

    /**
     * getSize
     * @return the size in bytes as decimal text; the value's size when none was set
     */
    public String getSize()
    {
        if (theSize == null && theValRef != null)
        {
            return String.valueOf(theValRef.getSize());
        }
        return theSize;
    }

    public void setSize(final String aSize)
    {
        theSize = aSize;
    }

    /**
     * getSizeAsHexStr: size "5" gives "05".
     */
    public String getSizeAsHexStr()
    {
        return TypeUtil.convertToHexString(Integer.parseInt(getSize()));
    }

    String getNamespaceId()
    {
        return theNamespaceId;
    }

    void setNamespaceId(final String aNamespaceId)
    {
        theNamespaceId = aNamespaceId;
    }

    /**
     * getFormattedFquid: the namespace id and the usage id, "NS:UU".
     */
    public String getFormattedFquid()
    {
        return (theNamespaceId == null ? "" : theNamespaceId) + ":" + theId;
    }

    /**
     * populate: sets the typed value of this usage.
     */
    public void populate(final IMicroLinkDataType aValue)
    {
        theValRef = aValue;
    }

    /**
     * copyDictionaryUsage: copies the definition of aUsage (not its value) into this usage.
     */
    public void copyDictionaryUsage(final Usage aUsage)
    {
        theName = aUsage.theName;
        theId = aUsage.theId;
        theDescription = aUsage.theDescription;
        theAccess = aUsage.theAccess;
        theUnits = aUsage.theUnits;
        theSize = aUsage.theSize;
        theNamespaceId = aUsage.theNamespaceId;
    }

    public DataElement getParentRef()
    {
        return theParentRef;
    }

    public void setParentRef(final DataElement aParentRef)
    {
        theParentRef = aParentRef;
    }

    /** @return true when the descriptor of this usage carries its limits */
    public boolean getDescriptorLimitsVal()
    {
        return theDescriptorLimitsVal;
    }

    public void setDescriptorLimitsVal(final boolean aLimits)
    {
        theDescriptorLimitsVal = aLimits;
    }

    /** @return true when the descriptor of this usage carries its default value */
    public boolean getDescriptorDefaultVal()
    {
        return theDescriptorDefaultVal;
    }

    public void setDescriptorDefaultVal(final boolean aDefault)
    {
        theDescriptorDefaultVal = aDefault;
    }

    public void addUsageDescBytesWCondDesc(final String aHex)
    {
        theUsageDescBytesWCondDesc.append(aHex);
    }

    public StringBuffer getUsageDescBytesWCondDesc()
    {
        return theUsageDescBytesWCondDesc;
    }

    public byte[] getValueByteArray()
    {
        return theValRef.getValueByteArray();
    }

    /** @return the value as upper case hex, two digits per byte */
    public String getStringHexValue()
    {
        return TypeUtil.byteArrayToHexString(getValueByteArray());
    }

    public void setValue(final byte[] aValue) throws Exception
    {
        theValRef.setValueFromByteArray(aValue);
    }

    public String toString()
    {
        return "Usage: " + theName + " id: " + theId + " size: " + theSize
            + (theValRef == null ? "" : " type: " + theValRef.getType());
    }
}
