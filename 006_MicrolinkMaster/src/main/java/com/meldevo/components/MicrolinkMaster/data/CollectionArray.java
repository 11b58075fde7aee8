package com.meldevo.components.MicrolinkMaster.data;

import java.util.Vector;

//----------------------------------------------------------------------
/**
 * An array of a collection in a series: getSize() repeats of the same
 * elements.  The elements of all repeats are held in order, so the first
 * getElementCount() / getSize() of them describe one repeat.  When the
 * array's size is given by other data elements (a conditional descriptor
 * size), those elements are held apart.
 */
public class CollectionArray
{
    private String theName;
    private int theSize;
    private Vector<DataElement> theElements = new Vector<DataElement>();
    private Vector<DataElement> theCondDescSizeElements = new Vector<DataElement>();

    public CollectionArray(final String aName, final int aSize) throws Exception
    {
        if (aSize < 1)
        {
            throw new Exception("CollectionArray " + aName + ": size " + aSize + " < 1");
        }
        theName = aName;
        theSize = aSize;
    }

    public String getName()
    {
        return theName;
    }

    /**
     * @return the number of repeats, never 0
     */
    public int getSize()
    {
        return theSize;
    }

    public void addElement(final DataElement anElement)
    {
        theElements.add(anElement);
    }

    public int getElementCount()
    {
        return theElements.size();
    }

    public DataElement getElementAtIndex(final int anIndex)
    {
        return theElements.get(anIndex);
    }

    /**
     * @return true when the size is given by conditional descriptor size elements
     */
    public boolean getisCondDescSize()
    {
        return !theCondDescSizeElements.isEmpty();
    }

    public Vector getCondDescSizeElements()
    {
        return theCondDescSizeElements;
    }

    public String toString()
    {
        return "CollectionArray: " + theName + " size: " + theSize;
    }
}
