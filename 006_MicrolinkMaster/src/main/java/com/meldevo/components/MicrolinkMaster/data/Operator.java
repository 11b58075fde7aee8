package com.meldevo.components.MicrolinkMaster.data;

//----------------------------------------------------------------------
/**
 * A MicroLink descriptor operator: a name and the hex token written into
 * device descriptors.
 */
public class Operator
{
    private final String theName;
    private final String theId;

    public Operator(final String aName, final String anId)
    {
        theName = aName;
        theId = anId;
    }

    public String getName()
    {
        return theName;
    }

    /**
     * getId
     * @return the hex token of this operator
     */
    public String getId()
    {
        return theId;
    }

    public String toString()
    {
        return theName + "(" + theId + ")";
    }
}
