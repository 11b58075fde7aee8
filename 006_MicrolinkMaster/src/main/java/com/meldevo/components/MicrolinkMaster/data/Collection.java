package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * A collection of a dictionary namespace: name, hex id and description.
 */
public class Collection
{
    private String theName;
    private String theId;
    private String theDescription;

    public Collection()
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

    public String toString()
    {
        return "Collection: " + theName + " id: " + theId + " desc: " + theDescription;
    }
}
