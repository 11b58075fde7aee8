package com.meldevo.components.MicrolinkMaster.data;

import java.util.Enumeration;
import java.util.Hashtable;

//----------------------------------------------------------------------
/**
 * A dictionary namespace: its collections and usages, each keyed by name.
 */
public class Namespace
{
    private static final String kNEWLINE = System.getProperty("line.separator");

    private String theName;
    private String theId;
    private String theDescription;
    private Hashtable<String, Collection> theCollections = new Hashtable<String, Collection>();
    private Hashtable<String, Usage> theUsages = new Hashtable<String, Usage>();

    public Namespace(final String aName)
    {
        theName = aName;
    }

    public String getName()
    {
        return theName;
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

    public Hashtable<String, Collection> getCollections()
    {
        return theCollections;
    }

    public void addCollection(final Collection aCollection)
    {
        theCollections.put(aCollection.getName(), aCollection);
    }

    public Collection getCollection(final String aName)
    {
        return theCollections.get(aName);
    }

    public Hashtable<String, Usage> getUsages()
    {
        return theUsages;
    }

    /**
     * addUsage: a usage added here belongs to this namespace unless it
     * already belongs to another one.
     */
    public void addUsage(final Usage aUsage)
    {
        if (aUsage.getNamespaceId() == null)
        {
            aUsage.setNamespaceId(theId);
        }
        theUsages.put(aUsage.getName(), aUsage);
    }

    public Usage getUsage(final String aName)
    {
        return theUsages.get(aName);
    }

    /**
     * getUsageById
     * @param anIdHex hex id, either case
     * @return the usage with that id, or null
     */
    public Usage getUsageById(final String anIdHex)
    {
        Enumeration<Usage> e = theUsages.elements();
        while (e.hasMoreElements())
        {
            Usage u = e.nextElement();
            if (u.getId() != null && u.getId().equalsIgnoreCase(anIdHex))
            {
                return u;
            }
        }
        return null;
    }

    /**
     * copyNamespace: copies the collections and usages of aNamespace (the
     * universal one) into this namespace, keeping those this one already has.
     */
    public void copyNamespace(final Namespace aNamespace)
    {
        Enumeration<Collection> ce = aNamespace.getCollections().elements();
        while (ce.hasMoreElements())
        {
            Collection c = ce.nextElement();
            if (!theCollections.containsKey(c.getName()))
            {
                theCollections.put(c.getName(), c);
            }
        }
        Enumeration<Usage> ue = aNamespace.getUsages().elements();
        while (ue.hasMoreElements())
        {
            Usage u = ue.nextElement();
            if (!theUsages.containsKey(u.getName()))
            {
                theUsages.put(u.getName(), u);
            }
        }
    }

    public String dumpCollections()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration<Collection> e = theCollections.elements();
        while (e.hasMoreElements())
        {
            sb.append(e.nextElement().toString()).append(kNEWLINE);
        }
        return sb.toString();
    }

    public String dumpUsages()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration<Usage> e = theUsages.elements();
        while (e.hasMoreElements())
        {
            sb.append(e.nextElement().toString()).append(kNEWLINE);
        }
        return sb.toString();
    }

    public String toString()
    {
        return "Namespace: " + theName + " id: " + theId;
    }
}
