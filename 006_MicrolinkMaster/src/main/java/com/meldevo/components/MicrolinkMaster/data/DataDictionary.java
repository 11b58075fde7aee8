package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/****************************************************************************
 * Class DataDictionary - parses and validates the MicroLink Data           *
 *                        Dictionary XML files                               *
 ****************************************************************************/

public class DataDictionary
{
    /**
     * One instance accumulates several dictionary files: each parseDictionaryFile call adds its
     * namespaces to the same tables. A master file has to be loaded before any factory file.
     */
    private static final Logger theLogger = LogManager.getLogger(DataDictionary.class);
    // Dictionary classes
    public Hashtable theCollections;
    public Hashtable theOperators;
    public Hashtable theReservedOperators;
    public Hashtable theNamespaces;   // table of namespaces, INDEXED by namespace name
    public Hashtable theNamespacesIDs; // table of namespaces, INDEXED by namespace ID
    protected Namespace theUniversalNamespace;
    public String theDescription;
    public String theVersion;
    public Vector theIndex;
    public String theCurrentFilename;
    public Vector theXmlFiles;
    protected String statusStr = "ddstatus";

    // variable to store info on the dictionary
    protected String ulDictMasterVersion;
    protected boolean isMaster;

    // variable to store info on the dictionary
    protected boolean isFactory;
    protected String ulDictFactorySeriesVersion;
    protected String ulDictFactorySeriesLanguageVersion;

    /** number of dictionary files loaded so far **/
    protected int loadedFileCount;

    private static final String kNEWLINE = System.getProperty("line.separator");

    /*************************************************************************
     * DataDictionary - Public Constructor                                   *
     *                                                                       *
     *************************************************************************/
    public DataDictionary()
    {
        init();
    }

    /*************************************************************************
     * init - internal use, initializes variables                            *
     *                                                                       *
     *************************************************************************/
    private void init()
    {
        loadedFileCount = 0;
        theXmlFiles = new Vector();
        theNamespaces = new Hashtable();
        theNamespacesIDs = new Hashtable();
    }

    /*************************************************************************
     * addNamespace: Adds a namespace to list of Namespaces                  *
     *                                                                       *
     *************************************************************************/
    public void addNamespace(Namespace aNs) throws Exception
    {
        // The name must be non-empty because it is the key in theNamespaces.
        Validator.nullObject("NameSpace", aNs);
        Validator.nullOrZeroLengthString(aNs + ".getName()", aNs.getName());
        theNamespaces.put(aNs.getName(), aNs);
        // Both tables are filled together. A later namespace with the same name replaces the
        // earlier one in theNamespaces, and one with the same ID replaces it in theNamespacesIDs.
        theNamespacesIDs.put(aNs.getId(), aNs);
    }

    /*************************************************************************
     * getDocument: Creates a JDOM document for the file passed in           *
     *************************************************************************/
    public Document getDocument(String xmlDictionaryFile) throws Exception
    {
        String M = "DataDictionary: getDocument: ";

        Validator.fileExists(xmlDictionaryFile);
        Validator.nullOrZeroLengthString("xmlDictionaryFile", xmlDictionaryFile);

        File f = new File(xmlDictionaryFile);
        String fname = f.getAbsolutePath();
        Validator.fileExists(fname);
        // The filename is set before parsing so that parseCollections can name the file in its
        // error messages.
        theCurrentFilename = fname;
        theLogger.debug(M + "File: " + fname);
        // The parser is non-validating, so no DTD or schema is enforced. Required elements are
        // checked by hand in the parse methods.
        SAXBuilder sb = new SAXBuilder(false);
        // external entities are not resolved
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // parse the file
        theLogger.debug(M + "creating a Document" + " from:" + fname);
        f = new File(fname);

        Document xmlDoc = null;

        try
        {
        // parse the document
            xmlDoc = sb.build(f);
        }
        catch (JDOMException e)
        {
            // Both kinds of failure become a plain Exception carrying the file path, which ends
            // the load of this file.
            throw new Exception(f + " is not well formed: " + e.getMessage());
        }
        catch (IOException ioe)
        {
            throw new Exception("Could not check " + f + " because " + ioe.getMessage());
        }
        return xmlDoc;
    }

    /*************************************************************************
     * parseDictionaryFile: gets the Collections, Usages, and Namespaces     *
     *  from the XML Dictionary document                                     *
     *                                                                       *
     *************************************************************************/
    public void parseDictionaryFile(Document xmlDoc, Vector errors) throws Exception
    {
        String M = "DataDictionary: parseDictionarFile: ";

        if (xmlDoc == null)
        {
             throw new Exception("parseDictionaryFile: Unable to parse the Document");
        }
        // declarations
        Namespace curNamespace;
        Element namespacesElt;

        List nsList;
        Iterator nsIt;
        Element nsElt;
        String curNamespaceName;
        String curNamespaceId;
        String curNamespaceDesc;
        Element collectionsElt;
        List collList;
        Element usagesElt;
        Element universalElt;
        Element descElt;

        /** the file is either a factory series dictionary (<ulDictVersion> and <seriesId>)
         * or a master dictionary (<ulDictVersion> only)
         */

        Element rootElt = xmlDoc.getRootElement();
        if (rootElt == null)
        {
            theLogger.error(M + "root element is null, connot continue");
            throw new Exception("parseDictionaryFile: root element is null");
        }

        /** get the DictElements - this will reset the isFactory and isMaster attribute **/
        isFactory = false;
        isMaster = false;
        parseDictElements(rootElt);
        if (isMaster == isFactory)
        {
            throw new Exception("isMaster = isFactory: Cannot determine dictionary type");
        }


        namespacesElt = rootElt.getChild("namespaces");
        Validator.nullObject("NameSpaceElement", namespacesElt);
        /** get a List object for the namespaceElements **/
        nsList = namespacesElt.getChildren("namespace");
        if (theNamespaces == null)
        {
            theLogger.error(M + "namespaces is null");
            throw new Exception("namespaces is null");
        }
        /** nsIt: get an Iterator (for the namespace List) **/
        nsIt = nsList.iterator();
        Validator.nullObject("NameSpaceList", nsIt);
        /** loop through and parse each namespace element **/
        /** nsElt: Element 				**/
        nsElt = null;
        curNamespaceName = "";
        curNamespaceDesc = "";
        curNamespaceId = "";
        while(nsIt.hasNext())
        {
            nsElt = ((Element)nsIt.next());
            //*****************************************************************
            // parse the next namespace element
            // First, parse the namespace name and make sure it is not blank
            curNamespaceName = nsElt.getChildText("name");
            Validator.nullOrZeroLengthString(nsElt + " CurrrentNameSpaceName", curNamespaceName);
            theLogger.trace("Parsing Namespace: " + curNamespaceName);
            // make sure the namespace name isn't blank
            Validator.nullOrZeroLengthString(nsElt + " CurrentNameSpaceName", curNamespaceName);
            // make sure the namespace isn't a duplicate
            if (theNamespaces.containsKey(curNamespaceName))
            {
                // incorrect XML file
                theLogger.error(M + "Duplicate Namespace: " + curNamespaceName);
            }
            // get the hex ID for the namespace
            curNamespaceId = nsElt.getChildText("idHex");
            Validator.nullOrZeroLengthString(nsElt + " CurrentNameSpaceId", curNamespaceId);
            theLogger.trace("id: " + curNamespaceId);
            // The ID is read as hexadecimal, so "1A" is 26. Text that is not hex throws
            // NumberFormatException and aborts the file.
            int idInt = Integer.parseInt(curNamespaceId, 16);
            if (isMaster)
            {
                // In a master file, IDs 0 and 1 are kept for factory namespaces; a factory file
                // may use only 0 or 1. Violations are logged and parsing continues.
                if ((0 <= idInt) && (idInt <= 1))
                {
                    theLogger.error(M + "Namespace: " + curNamespaceName + ", contains invalid <idHex>: "
                                    + curNamespaceId + " - " + "Reserved for Factory");
                }
            }
            else if (isFactory)
            {
                if (!((0 <= idInt) && (idInt <= 1)))
                {
                    theLogger.error(M + "Namespace: " + curNamespaceName + ", contains invalid <idHex>: " + curNamespaceId);
                }
            }
            // make sure the namespace ID isn't a duplicate
            Enumeration nsIdEnum = theNamespaces.elements();
            while (nsIdEnum.hasMoreElements())
            {
                Namespace anamespace = (Namespace)nsIdEnum.nextElement();
                // Duplicates are found by comparing the idHex text, so "0A" and "A" count as
                // different IDs. As with the name check, a match is only logged.
                if (curNamespaceId.equals(anamespace.getId()))
                {
                    // incorrect XML file
                    theLogger.error(M + "Duplicate <idHex>: " + curNamespaceId + " for Namespace: "
                                     + curNamespaceName + " conflicts with Namespace: " + anamespace.getName());
                }
            }
            //***************************************************************************************
            theLogger.trace(M + "Namespace: " + curNamespaceName + " ID: " + curNamespaceId);
            theLogger.trace(M + "idNamespaceHex: " + curNamespaceId);
            // start parsing the namespace and loading the values
            //****************************************************************************************
            // get the description element for this namespace
            descElt = nsElt.getChild("description");
            curNamespaceDesc = descElt.getChildText("text");
            Validator.nullOrZeroLengthString(nsElt + " CurrentNameSpaceDesc", curNamespaceDesc);
            theLogger.trace(M + "Description: " + curNamespaceDesc);
            //*****************************************************************************************
            // create a new Namespace object
            curNamespace = new Namespace(curNamespaceName);
            curNamespace.setId(curNamespaceId);
            curNamespace.setDescription(curNamespaceDesc);
            //*****************************************************************************************
            // now add the namespace to the list of namespaces
            theLogger.trace("parseDictionaryFile: Adding namespace: " + curNamespace.getName());
            // The namespace is registered before its collections and usages are parsed. If either
            // step throws, it stays in both tables with whatever was added so far.
            addNamespace(curNamespace);

            // now parse all the collections in this namespace
            theLogger.trace("Parsing Collections");
            collectionsElt = null;
            collectionsElt = nsElt.getChild("collections");
            Validator.nullObject("CollectionsElement", collectionsElt);
            theLogger.trace(M + "Parsing collections element");
            collList = collectionsElt.getChildren();
            Validator.nullObject(collectionsElt + ":children", collList);
            parseCollections(collectionsElt, curNamespace);

            // now parse all the usages in this namespace
            theLogger.trace("Parsing Usages");
            usagesElt = null;
            usagesElt = nsElt.getChild("usages");
            if (usagesElt == null)
            {
                theLogger.error(M + "usagesElt is null");
                throw new Exception(M + "usages element is null");
            }
            theLogger.trace(M + "invoking parseUsages");
            parseUsages(usagesElt, curNamespace, errors);
            theLogger.trace(M + "parseUsages complete");
            //******************************************************************************************
        }                       // end while(nsIt.hasNext())

        // end loop
        theLogger.debug("parseDictionaryFile: " + kNEWLINE + kNEWLINE + "===== LOADING UNIVERSAL =====");
        // this will re-initailize the universal element
        universalElt = null;
        theLogger.trace("parseDictionaryFile: checking for universal elt");
        universalElt = rootElt.getChild("universal");
        //
        if (isMaster)
        {
            if (universalElt == null)
            {
                theLogger.error(M + "Universal element not found in Master Dictionary");
            }
        }
        if (isFactory)
        {
            if (universalElt != null)
            {
                theLogger.error(M + "Invalid Universal element found in Factory Dictionary");
            }
        }
        // Only a master file builds the universal namespace; a factory file skips it. So
        // propagateUniversal below succeeds for a factory file only if a master file was loaded
        // into this same dictionary earlier.
        if (!isFactory)
        {
            theLogger.trace("parse:DictionaryFile: parsing universal elt");
            parseUniversal(universalElt, errors);
        }
        theLogger.trace("parseDictionaryFile: propagatin the universal namespace");
        // This runs after every file. It copies universal into every other namespace held,
        // including namespaces from files loaded before.
        propagateUniversal();
        theLogger.trace("parseDictionaryFile: Done");
        // The count goes up only when the whole file went through; any exception above leaves it
        // unchanged.
        loadedFileCount = loadedFileCount + 1;
    }

    public void parseDictionaryFile(String xmlDictionaryFile, Vector errors) throws Exception
    {
        String M = "DataDictionary: parseDictionaryFile: ";
        theLogger.debug("parseDictionaryFile:" + xmlDictionaryFile);
        Document xmlDoc = getDocument(xmlDictionaryFile);
        parseDictionaryFile(xmlDoc, errors);
    }
    // copies universal namespace over to all other namespaces
    protected void propagateUniversal() throws Exception
    {
        Namespace universalNS;
        Enumeration nsEnum;

        universalNS = null;
        universalNS = (Namespace)theNamespaces.get("universal");
        // Only parseUniversal adds the "universal" namespace, so this fires when the first file
        // loaded is a factory file.
        if (universalNS == null) {
            theLogger.error("propagateUniversal: universalNS is null");
            dumpNamespaces();
            throw new Exception("universal NS is null");
            }
        nsEnum = theNamespaces.elements();
        while (nsEnum.hasMoreElements()) {
            Namespace ns = (Namespace)nsEnum.nextElement();
            // The universal namespace itself is skipped so it is not copied into itself.
            if (!ns.getName().equals("universal")) {
                ns.copyNamespace(universalNS);
            }
        }
    }
    /**
     * Names are appended with no separator, so namespaces "a" and "b" give "ab" or "ba", in
     * Hashtable order.
     */
    public String dumpNamespaces()
    {
        StringBuffer sb;
        Enumeration nsEnum;

        sb = new StringBuffer();
        nsEnum = theNamespaces.elements();
        theLogger.trace("dumpNamespaces: start");
        while (nsEnum.hasMoreElements()) {
            Namespace ns = (Namespace)nsEnum.nextElement();
            theLogger.trace("dumpNamespaces: " + ns.getName());
            sb.append(ns.getName());
        }
        theLogger.trace("dumpNamespaces: done");

        return(sb.toString());
    }

    protected void
    setFactoryDictFile()
    {
        isFactory = true;
        isMaster = false;
    }

    protected void
    setMasterDictFile()
    {
        isFactory = false;
        isMaster = true;
    }

    protected void parseDictElements(Element rootElt) throws Exception
    {
        Validator.nullObject("rootElt", rootElt);

        // declarations
        Element ulDictVersionElt;
        Element seriesIdElt;

        ulDictVersionElt = null;
        seriesIdElt = null;

        // capture the version and the series id elements
        // <ulDictVersion> - root level element
        // <seriesId>
        ulDictVersionElt = rootElt.getChild("ulDictVersion");
        // The presence of <seriesId>, not its content, marks a factory file. Only the matching
        // version field is overwritten, so the other one keeps its value from an earlier file.
        seriesIdElt = rootElt.getChild("seriesId");
        if (ulDictVersionElt == null)
        {
            throw new Exception("Specified XML Dictionary file does not contain a <ulDictVersion> element.");
        }
        else
        {
            if (seriesIdElt != null)
            {
                ulDictFactorySeriesVersion = ulDictVersionElt.getText();
                setFactoryDictFile();
            }
            else
            {
                ulDictMasterVersion = ulDictVersionElt.getText();
                setMasterDictFile();
            }
        }
    }
    /*************************************************************************
     * parseCollections: gets the Collections from the XML Dictionary file   *
     *  specified as a pass in value                                         *
     *                                                                       *
     *************************************************************************/
    protected void parseCollections(Element collectionsElt,Namespace dictNS) throws Exception
    {

        String M = "DataDictionary: parseCollections: ";
        theLogger.trace(M + "starting ");
        // declarations
        List collList;
        Iterator collIt;
        Element collElt;

        Validator.nullObject("CollectionsElement", collectionsElt);
        Validator.nullObject("NameSpace", dictNS);
        theLogger.trace(M + "Namespace: " + dictNS.getName());
        // set up the collection list
        collList = collectionsElt.getChildren("collection");
        Validator.nullObject("CollectionList", collList);

        collIt = collList.iterator();
        // This empty check sits outside the per-collection try below, so a namespace without
        // collections aborts the whole file.
        if (!collIt.hasNext())
        {
            // incorrect XML file
            String errMsg = M + "File: " + theCurrentFilename + ": There are no collection elements in Namespace: "
                            + dictNS.getName();
            theLogger.error(errMsg);
            throw new Exception(M + "No collection elements");
        }

        while(collIt.hasNext())
        {
            try {
                collElt = ((Element)collIt.next());
                    // start loading the Collections into Dictionary
                    // this will load 1 collection for the current Namespace & will get a new instance
                Collection curCollection = parseCollection(collElt, dictNS);
                Validator.nullObject(collElt + "CurrentCollection", curCollection);
                Validator.nullOrZeroLengthString(curCollection + ".getName()", curCollection.getName());
                dictNS.addCollection(curCollection);
                theLogger.trace("DataDictionary: parseCollections:dumping ns:" + dictNS.getName());
                theLogger.trace(dictNS.dumpCollections());
                         // done with this collection
            } catch (Exception x) {
                // don't re-throw the exception here; the remaining collections are still parsed
                theLogger.error(M + "Namespace: " + dictNS.getName() + ": collection skipped: " + x.getMessage());
            }
        }
    }

    /*************************************************************************
     * parseCollection: returns a Collection object from the XML collElt     *
     * which is passed in to this method                                     *
     *                                                                       *
     *************************************************************************/
    public Collection parseCollection(Element collElt, Namespace dictNS) throws Exception
    {
        final String M = "DataDictionary: parseCollection: ";
        theLogger.trace("Parsing Collection");
        // declarations
        int idInt;

        Enumeration collIdEnum;

        Element collDescElt;
        Collection tempColl;

        tempColl = null;
        // start loading the collection
        Validator.nullObject("CollectionElement", collElt);
        Validator.nullObject("NameSpace", dictNS);
        // get the name of the current collection
        String collName = collElt.getChildText("name");
        Validator.nullOrZeroLengthString(collElt + " CurrentCollectionName", collName);
        theLogger.trace(M + "Processing Collection: " + collName);
        // make sure it isn't a duplicate collection
        if (dictNS.getCollections().containsKey(collName))
        {
            // incorrect XML file
            theLogger.error(M + "Namespace: " + dictNS.getName() + ": Duplicate Collection: "
                             + collName + " found in Namespace" + dictNS.getName());
        }
        //**************************************************************************************************************
        // get the idHex element
        String collIdHex = collElt.getChildText("idHex");
        Validator.nullOrZeroLengthString(collElt + " CurrentCollectionId", collIdHex);
        theLogger.trace("Collection ID: " + collIdHex);
        idInt = Integer.parseInt(collIdHex, 16); // store this as a hex value

        collIdEnum = dictNS.getCollections().elements();
        while ((collIdEnum != null) && (collIdEnum.hasMoreElements()))
        {
            Collection existingColl = (Collection)collIdEnum.nextElement();
            if (existingColl.getId().equals(collIdHex))
            {
                // incorrect XML
                theLogger.error(M + "Namespace: " + dictNS.getName() + ": Duplicate <idHex> found in Collection: " + existingColl.getName());
            }
        }
        assert dictNS.getName() != null;
        if (dictNS.getName().equals("universal")) {
            // Collection IDs 0 to 3 belong to the universal namespace. Universal collections must
            // lie in 0 to 3 and all others outside it. Violations are only logged.
            if (!((0 <= idInt) && (idInt <= 3))) {
                theLogger.error(M + "Namespace: " + dictNS.getName() + ": Collection: " + collName
                                 +", contains invalid <idHex>: " + collIdHex);
            }
        }
        else if ((0 <= idInt) && (idInt <= 3))
        {
            theLogger.error(M + "Namespace: " + dictNS.getName() + ": Collection: " + collName
                             +", contains invalid <idHex>: " + collIdHex + " - " +
                             "Reserved for Universal Namespace");
        }
        //get the desc elt
        collDescElt = collElt.getChild("description");
        String collDesc = collDescElt.getChildText("text");
        Validator.nullOrZeroLengthString(collElt + " CurrentCollectionDesc", collDesc);
        theLogger.trace(M + "Description: " + collDesc);
        //
        tempColl = new Collection();
        tempColl.setName(collName);
        tempColl.setId(collIdHex);
        tempColl.setDescription(collDesc);
        // echo results
        theLogger.trace(tempColl.toString());
        theLogger.trace(M + "Done");
        // done loading collection
        return(tempColl);
    }

    /*************************************************************************
     * parseUsages: gets the Usages from the XML Dictionary file             *
     *  for a particular namespace                                           *
     * dictNS can be either universal namespace or any Namespace that        *
     * can contain its own set of universal types.                           *
     *                                                                       *
     *************************************************************************/
    protected void parseUsages(Element usagesElt,Namespace dictNS, Vector errors) throws Exception
    {
        // declarations
        List usageList;
        Iterator usageIt;
        Element usageElt;

        theLogger.trace("DataDictionary: parseUsages: validating parameters");
        Validator.nullObject("UsageElement", usagesElt);
        Validator.nullObject("NameSpace", dictNS);
        usageList = usagesElt.getChildren("usage");
        usageIt = usageList.iterator();
        // Every namespace, universal included, needs at least one <usage>.
        if (!usageIt.hasNext()) {
            theLogger.error("DataDictionary: parseUsages: There are no usages to parse here.");
            throw new Exception("DataDictionary: parseUsages: No usage elements");
        }
        theLogger.trace("DataDictionary: parseUsages: loading each usage");
        /** loop through and parse each usage element **/
        while(usageIt.hasNext()) {
            // parse the next usage element
            usageElt = ((Element)usageIt.next());
            Usage curUsage = parseUsage(usageElt, dictNS, errors);
            // A null from parseUsage means the usage was rejected. It is skipped and the remaining
            // usages are still parsed.
            if (curUsage != null) {
                theLogger.trace("DataDictionary: parseUsage: adding usage:" + curUsage.toString());
                dictNS.addUsage(curUsage);  // add the usage to the current namespace
            }

        } // while(usageIt.hasNext())
    }

    protected void parseUniversal(Element universalElt, Vector errors) throws Exception
    {
        Element collectionsElt;
        Element usagesElt;

        Validator.nullObject("UniversalElement", universalElt);

        collectionsElt = null;
        usagesElt = null;

        // This object is created once and reused. A second master file merges its universal
        // collections and usages into it, and addNamespace below replaces the table entry with the
        // same object.
        if (theUniversalNamespace == null) {
            theLogger.trace("DataDictionary: parseUniversal: Instantiating universal ns");
            theUniversalNamespace = new Namespace("universal"); // this is a pseudo namespace
            theUniversalNamespace.setId("");
        }

        // now parse all the collections in this namespace
        collectionsElt = universalElt.getChild("collections");
        if (collectionsElt == null) {
            theLogger.error("DataDictionary: parseUniversal: collectionsElt is null");
        }
        if (collectionsElt != null) {

            theLogger.trace("DataDictionary:parseUniversal: Parsing collections element");
            // In universal, an empty or missing <collections> is allowed. In ordinary namespaces,
            // parseCollections throws when there are no <collection> children. <usages> is
            // required in both.
            if (!collectionsElt.getChildren().isEmpty()) {
                parseCollections(collectionsElt, theUniversalNamespace);
            }
        }

        // now parse all the usages in this namespace
        usagesElt = universalElt.getChild("usages");
        if (usagesElt == null) {
            theLogger.error("DataDictionary:parseUniversal: usagesElt is null");
            throw new Exception("DataDictionary:parseUniversal: " +
                                 "usages element is null");
        }

        theLogger.trace("DataDictionary:parseUniversal: invoking parseUsages");
        parseUsages(usagesElt, theUniversalNamespace, errors);
        theLogger.trace("DataDictionary:parseUniversal: parseUsages complete");


        if (theUniversalNamespace == null) {
            theLogger.error("DataDictionary: parseUniversal: universalNamespace is null");
            throw new Exception("DataDictionary: parseUniversalNamespace failed.");
        }
        theLogger.trace("DataDictionary:parseUniversal: adding universalNamespace");
        addNamespace(theUniversalNamespace);

    }

    /*                            parseUsage                                 */

    public Usage parseUsage(Element usageElt, Namespace dictNS, Vector errors) throws Exception
    {

        final String M = "DataDictionary: parseUsage: ";
        Validator.nullObject("UsageElement", usageElt);
        Validator.nullObject("NameSpace", dictNS);
        String usageName = "";
        String usageId = "";
        String usageDesc = "";
        String usageAccess = "";
        String sizeText = "";
        String unitsText = "";
        // first make sure usage name is unique and valid; then get id
        theLogger.trace(M + "parsing name");
        usageName = usageElt.getChildText("name");
        theLogger.trace("Parsing Usage: " + usageName);
        Validator.nullOrZeroLengthString(usageElt + " CurrentUsageName", usageName);
        if (dictNS.getUsages().containsKey(usageName))
        {
            // incorrect XML file
            theLogger.error(M + "Namespace: " + dictNS.getName() + ": Duplicate Usage name: "
                             + usageName + " within Namespace: " + dictNS.getName());
        }
        //**************************************************************************************
        // get the idHex element
        theLogger.trace(M + " parsing idHex");
        usageId = usageElt.getChildText("idHex");

        Validator.nullOrZeroLengthString(usageElt + " CurrentUsageId", usageId);
        theLogger.trace("ID: " + usageId);
        Enumeration usageIdEnum = dictNS.getUsages().elements();
        while (usageIdEnum.hasMoreElements())
        {
            Usage existingUsage = (Usage)usageIdEnum.nextElement();
            if (existingUsage.getId().equals(usageId))
            {
                // incorrect XML file
                theLogger.error(M + "Namespace: " + dictNS.getName() + ": Duplicate Usage ID found in Usage: " + existingUsage.getName());
            }
        }
        int idInt = Integer.parseInt(usageId, 16); // get as a hex value
        // This applies the same 0 to 3 split as for collections, here to usage IDs, and again only
        // logs violations.
        if (!dictNS.getName().equals("universal"))
        {
            if (((0 <= idInt) && (idInt <= 3)))
            {
                theLogger.error(M + "Namespace: " + dictNS.getName() + ": Usage: "
                                 + usageName +", contains invalid <idHex>: " + usageId + " - " +
                                 "Reserved for Universal");
            }
        }
        else if (dictNS.getName().equals("universal"))
        {
            if (!((0 <= idInt) && (idInt <= 3)))
            {
                theLogger.error(M + "Namespace: " + dictNS.getName() +
                                 ": Usage: " + usageName +", contains invalid <idHex>: "
                                 + usageId);
            }
        }
        theLogger.trace(M + "parsing description");
        Element descElt = usageElt.getChild("description");
        /** get the description for this usage **/
        usageDesc = descElt.getChildText("text");
        Validator.nullOrZeroLengthString(usageElt + "  CurrentUsageDesc", usageDesc);
        theLogger.trace("Description: " + usageDesc);
        theLogger.trace("DataDictionary: parseUsage: parsing access element ");
        usageAccess = usageElt.getChildText("access");
        Validator.nullOrZeroLengthString(usageElt + " CurrentUsageAccess", usageAccess);
        theLogger.trace("Access: " + usageAccess);
        //******************************************************************************
        // get the type element
        Element aTypeElt = null; // this is to temporarily store the parsed element before passing into parseEnum(), etc.
        int type = 0;
        theLogger.trace("DataDictionary: parseUsage: parsing <type> element ");
        Element typeElt = usageElt.getChild("type");
        Validator.nullObject("TypeElement", typeElt);
        //****************************************************************
        // determine the type of <type> element & process the information
        //*****************************************************************
        if ((aTypeElt = typeElt.getChild("binaryPointInteger")) != null)
        {
            theLogger.trace("DataDictionary: parseUsage: This usage type <binaryPointInteger>");
            type = IMicroLinkDataType.TYPE_BPINTEGER;
            // parse the binary point info
            theLogger.trace("DataDictionary:parseUsage: parsing <size> element");
            // find required <size> tag
            sizeText = aTypeElt.getChildText("size");
            Validator.nullOrZeroLengthString(aTypeElt + " CurrentUsageSize", sizeText);
            // A <size> below 1 drops just this usage. A non-numeric <size> throws here, outside
            // the try below, and aborts the whole file.
            if (Integer.parseInt(sizeText) < 1)
            {
                theLogger.error(M + "Namespace: " + dictNS.getName() + ": Usage: "
                                 + usageName +": Invalid <size> value");
                return (null);
            }
            theLogger.trace("DataDictionary: parseUsage: size:" + sizeText);
            // check for optional <displayUnits> tag
            unitsText = aTypeElt.getChildText("displayUnits");
            //***************************************************************
        }
        else
        {
            if ((aTypeElt = typeElt.getChild("enumeration")) != null)
            {
                type = IMicroLinkDataType.TYPE_ENUMERATION;
                theLogger.trace("DataDictionary: parseUsage: parsing <enumeration> type");
                // parse the enum info
                theLogger.trace("DataDictionary:parseUsage: parsing <size> element");
                // find required <size> tag
                sizeText = aTypeElt.getChildText("size");
                Validator.nullOrZeroLengthString(aTypeElt + " CurrentUsageSize", sizeText);
                theLogger.trace("DataDictionary: parseUsage: size:" + sizeText);
                //***************************************************************
            }
            else
            {
                if ((aTypeElt = typeElt.getChild("bitField")) != null)
                {
                    //***************************************************************
                    type = IMicroLinkDataType.TYPE_BITFIELD;
                }
                else
                {
                    if ((aTypeElt = typeElt.getChild("string")) != null)
                    {
                        type = IMicroLinkDataType.TYPE_STRING;
                        // parse the string info
                        // find the required <maxSize> tag
                        sizeText = aTypeElt.getChildText("maxSize");
                        Validator.nullOrZeroLengthString(aTypeElt + " CurrentUsageSize", sizeText);
                        //***************************************************************
                    }
                    else
                    {
                        if ((aTypeElt = typeElt.getChild("binary")) != null)
                        {
                            type = IMicroLinkDataType.TYPE_BINARY;
                            // parse the binary info  -- find the required <maxSize> tag
                            sizeText = aTypeElt.getChildText("maxSize");
                            //***************************************************************
                        }
                        else
                        {
                            // incorrect XML file
                            theLogger.error(M + "Namespace: " + dictNS.getName() + ": Usage: "
                                             + usageName +": Invalid <type> value");
                            return (null);
                            // end if ((aTypeType = typeElt.getChild("binary")) != null)
                        }    // end if ((aTypeType = typeElt.getChild("string")) != null)
                    }
                    // end if ((aTypeType = typeElt.getChild("bitField")) != null)
                }

                //end if ((aTypeType = typeElt.getChild("enumeration")) != null)
            }
        }
        assert aTypeElt != null;

        // create the new usage & add the info to it
        Usage newUsage = new Usage();
        // From here on, exceptions drop only this usage through the null return, with an entry in
        // errors. Exceptions above, such as a missing name or a non-hex idHex, propagate and end
        // parsing of the file.
        try {
            //*****************************************************************
            // continue parsing the information
            // process the different data type elements depending upon the current usage's type
            // fill out the right object model in this corresponding switch case statement
            //*****************************************************************
            /* this is the main switch for parsing all of the basic data types */
            //*****************************************************************
            IMicroLinkDataType theNewDataType = null;
            newUsage.setName(usageName);
            newUsage.setId(usageId);
            newUsage.setDescription(usageDesc);
            newUsage.setAccess(usageAccess);
            switch(type) {

            case IMicroLinkDataType.TYPE_ENUMERATION:
                // This must come before parseEnum, which reads the size back from newUsage to
                // build the enum.
                newUsage.setSize(sizeText);
                theNewDataType = parseEnum(aTypeElt, newUsage, errors);
                break;
                // end case usageType
            case IMicroLinkDataType.TYPE_BITFIELD:
                theNewDataType = parseBitfield(aTypeElt, usageName, newUsage, errors);
                break;
                // end case usageType
            case IMicroLinkDataType.TYPE_BPINTEGER:
                newUsage.setSize(sizeText);
                newUsage.setUnits(unitsText);
                int integerSize = Integer.parseInt(sizeText);
                // sizes 7 to 16 are handled as binary point strings
                if ( integerSize >= 7 &&
                     integerSize <= 16 ) {
                    theNewDataType = new MicroLinkBinaryPointString(integerSize);
                }else{
                    theNewDataType = parseBPI(aTypeElt, integerSize, usageName);
                }
                break;
                // end case usageType
            case IMicroLinkDataType.TYPE_STRING:
                newUsage.setSize(sizeText);
                int stringSize = Integer.parseInt(sizeText);
                theNewDataType = new MicroLinkString(stringSize);
                break;
                // end case usageType

            case IMicroLinkDataType.TYPE_BINARY:
                newUsage.setSize(sizeText);
                int binSize = Integer.parseInt(sizeText);

                theNewDataType = new MicroLinkBinary(binSize);
                break;
                // end case usageType
            default:
                // unreachable: type is always set above
                assert false;
                return (null);
                // end switch (usageType)
            }
            // parseEnum, parseBitfield and parseBPI signal failure with null, and the usage is
            // then left out of the namespace.
            if (theNewDataType == null) {
                return(null);
            }
            newUsage.populate(theNewDataType);
            return(newUsage);
        }
        catch (Exception ex) {
            errors.add( new Exception("Exception thrown for \"" + usageName + "\" : " + ex.getMessage(), ex));
            return(null);
        }
    } // parseUsage()


    //*****************************************************************
    // parseBPI
    //*****************************************************************
    protected MicroLinkBinaryPointInteger parseBPI(Element aTypeElt, int size, String usageName) throws Exception
    {
        final String M = "DataDictionary: parseBPI: ";
        theLogger.trace(M + "Entering parseBPI");
        String modeText = "";
        String binaryPoint = "";
        boolean isSigned= false;

        Validator.nullObject("BinaryPointIntegerElement", aTypeElt);
        // <mode> element
        modeText = aTypeElt.getChildText("mode");
        Validator.nullOrZeroLengthString(aTypeElt + " BinaryPointIntegerElementMode", modeText);
        theLogger.trace("mode: " + modeText);
        // Only the exact text "signed" makes the value signed. Any other <mode> text, including
        // "Signed", leaves it unsigned.
        if (modeText.equals("signed"))
        {
            isSigned = true;
        }
        // Unsigned values are allowed up to 6 bytes. Because parseUsage sends sizes 7 to 16
        // elsewhere, a size of 17 or more needs <mode>signed</mode>. Otherwise this exception is
        // caught in parseUsage and the usage is dropped.
        if ((size > 6) && !isSigned)
        {
            throw new Exception("<size> must be signed if size greater than 6 for Usage: " + usageName);
        }
        // <binPointLocation>
        binaryPoint = "";
        binaryPoint = aTypeElt.getChildText("binPointLocation");
        Validator.nullOrZeroLengthString(aTypeElt + " BinaryPointLocationString", binaryPoint);
        int binaryPointLoc;
        binaryPointLoc = Integer.parseInt(binaryPoint);
        theLogger.trace("DataDictionary: parseUsage: binPointLocation: " + binaryPoint);
        // the binary point must lie within the size in bits
        if (binaryPointLoc > (size *8))
        {
            theLogger.error(M + "<binaryPointLocation>: " + binaryPoint + " > than <size>: " + size);
            return(null);
        }
        binaryPoint = "";
        binaryPoint = aTypeElt.getChildText("displayDecPointLocation");
        Validator.nullOrZeroLengthString(aTypeElt + " DisplayDecimalPointLocation", binaryPoint);
        theLogger.trace(M + "displayDecPointLocation: " + binaryPoint);
        MicroLinkBinaryPointInteger theBinaryPointInteger = new MicroLinkBinaryPointInteger(size, isSigned);

        // The display decimal point is read as a decimal number. Non-numeric text throws, and
        // parseUsage turns that into a dropped usage.
        theBinaryPointInteger.setBinaryPointInformation( binaryPointLoc, Integer.parseInt (binaryPoint));

        return(theBinaryPointInteger);
    }


    //*****************************************************************
    // parseEnum
    //****************************************************************
    protected MicroLinkEnum parseEnum(Element aTypeElt, Usage curUsage, Vector errors)
    {
        final String M = "DataDictionary: parseEnum: ";

        if ( (null == aTypeElt) || (null == curUsage) )
        {
            return(null);
        }
        MicroLinkEnum theEnum;
        List enumRangeList;
        List enumValList;

        try {
            // This relies on the usage size having been set before the call. A non-numeric <size>
            // is recorded in errors and the usage is dropped.
            theEnum = new MicroLinkEnum( Integer.parseInt(curUsage.getSize()) );
        }
        catch (Exception e)
        {
			errors.add( new Exception("Exception thrown for \"" + curUsage.getName() + "\" : " + e.getMessage(), e));
            return(null);
        }
        enumRangeList = aTypeElt.getChildren("enumRange");
        if (enumRangeList == null)
        {
			errors.add( new Exception("Exception thrown for \"" + curUsage.getName() + "\" : " + "enumRange specified with no children"));
            theLogger.error(M + "There is no enumRange element to parse");
            return(null);
        }
        Iterator enumRangeIt = enumRangeList.iterator();
        if (enumRangeIt == null) {
            theLogger.error(M + "Empty enumRangeList.");
            return(null);
        }

        while(enumRangeIt.hasNext())
        {
            Element curEnumRange = ((Element)enumRangeIt.next());
            String startIndex = curEnumRange.getChildText("enumStartIndex");
            String endIndex = curEnumRange.getChildText("enumEndIndex");
            // A missing start or end index drops the whole enum. The problem is only logged;
            // nothing is added to errors.
            if (startIndex == null)
            {
                theLogger.error(M + "XmlTag.enumStartIndex is null");
                return(null);
            }
            if (endIndex == null)
            {
                theLogger.error(M + "XmlTag.enumEndIndex is null");
                return(null);
            }

            // process this description
            Element rangeDescElt = curEnumRange.getChild("description");
            String rangeDesc = rangeDescElt.getChildText("text");
            if (rangeDesc == null)
            {
                theLogger.error(M + "Invalid <description> for Usage: " + curUsage.getName());
                return(null);
            }
            try {
                // A range the enum refuses is recorded in errors but does not stop the loop. The
                // enum is returned without that range.
                theEnum.addEnumRangeInfo(startIndex, endIndex,rangeDesc);
            } catch (Exception e)
            {
				errors.add( new Exception("Exception thrown for \"" + curUsage.getName() + "\" : " + e.getMessage(), e));
            }
        } // while(enumRangeIt.hasNext())

        enumValList = aTypeElt.getChildren("enumValue");
        if (enumValList == null)
        {
            theLogger.error(M + "There is no enumList element to parse");
            return(null);
        }
        Iterator enumValIt = enumValList.iterator();
        if (enumValIt == null)
        {
            theLogger.error(M + "There is no enumValList element to parse");
            return(null);
        }

        /** loop through and parse each enumValue element **/
        theLogger.trace(M + "loading each enumValue");
        while(enumValIt.hasNext())
        {
            // get the current enum value element
            Element enumValElement = ((Element)enumValIt.next());
            // get the enum index from the current element
            String enumIndex = enumValElement.getChildText("enumIndex");
            if (enumIndex == null)
            {
                theLogger.error(M + "Invalid <enumIndex> for Usage: " + curUsage.getName());
                return(null);
            }

            // get the name for the current element
            String enumName = enumValElement.getChildText("name");
            if (enumName == null)
            {
                theLogger.error(M + "Invalid <name> for <enumValue> for Usage: " + curUsage.getName());
                return(null);
            }

            // get the description element for this enumValue
            Element curDescElt = enumValElement.getChild("description");
            String enumDesc = curDescElt.getChildText("text");
            if (enumDesc == null)
            {
                theLogger.error(M + "Invalid <description> for Usage: " + curUsage.getName());
                return(null);
            }

            try {
                // now going to actually add the enum value info to the table
                theEnum.addEnumValueInfo(enumIndex, enumName, enumDesc);
            } catch (Exception e)
            {
				errors.add( new Exception("Exception thrown for \"" + curUsage.getName() + "\" : " + e.getMessage(), e));
            }
        }
        theLogger.trace("DataDictionary: parseEnum: adding enum:" + kNEWLINE + theEnum.toString());
        return(theEnum);
    }

    //*****************************************************************
    // parseBitfield
    //*****************************************************************
    public MicroLinkBitfield parseBitfield(Element aTypeElt, String usageName, Usage curUsage, Vector errors)
    {
        final String M = "DataDictionary: parseBitfield: ";
        Element exclusiveElt = null;
        String exclusiveStr = null, bitFieldName = null, bitFieldDesc = null, curIndexStr = null;
        List bitFieldList = null;
        assert (aTypeElt != null);
        MicroLinkBitfield bitfield = null;
        // check for optional <exclusive> element
        try {
            exclusiveElt = aTypeElt.getChild("exclusive");
            boolean isExclusive = false;
            if (exclusiveElt != null)
            {
                exclusiveStr = exclusiveElt.getTextTrim();
                // The bitfield is exclusive only when the trimmed <exclusive> text is "true" in
                // any letter case. An absent element or any other text means non-exclusive.
                if (exclusiveStr != null && exclusiveStr.equalsIgnoreCase("true"))
                {
                    isExclusive = true;
                }
            }
            // parse the list of bitFieldValue attributes
            bitFieldList = aTypeElt.getChildren("bitFieldValue");
            if (bitFieldList == null)
            {
                theLogger.error(M + "No <bitFieldValue> elements to parse for Usage: " + usageName);
                return (null);
            }
            Iterator bitFieldIt = bitFieldList.iterator();

            int bitCount;

            bitCount = bitFieldList.size();
            int maxBitFieldIndex = bitCount - 1;
            // The width comes from how many <bitFieldValue> elements there are, not from their
            // <bitFieldIndex> values. 8 elements give (7 >>> 3) + 1 = 1 byte, 9 give (8 >>> 3) + 1
            // = 2 bytes, and 17 give 3 bytes.
            int byteWidth = (maxBitFieldIndex >>> 3) + 1;

            // This check must stay ahead of the constructor below. With no elements,
            // maxBitFieldIndex is -1, and -1 >>> 3 is 536870911, so byteWidth would be 536870912.
            if (!bitFieldIt.hasNext())
            {
                theLogger.error(M + "No <bitFieldValue> elements to parse for Usage: " + usageName);
                return (null);
            }
            bitfield = new MicroLinkBitfield(byteWidth, isExclusive);

            while(bitFieldIt.hasNext())
            {
                // get the current bitFieldValue element
                Element bitFieldValueEle = ((Element)bitFieldIt.next());
                // get the currentIndex child element
                curIndexStr = bitFieldValueEle.getChildText("bitFieldIndex");
                Validator.nullOrZeroLengthString(bitFieldValueEle + " CurrentBitFieldIndex", curIndexStr);
                theLogger.trace("DataDictionary: parseBitfield: curIndex: " + curIndexStr);
                // get the name element
                bitFieldName = bitFieldValueEle.getChildText("name");
                Validator.nullOrZeroLengthString(bitFieldValueEle + " CurrentBitFieldName", bitFieldName);
                theLogger.trace("DataDictionary: parseBitfield: Name: "  + bitFieldName);
                // get the description elment
                Element descElt = bitFieldValueEle.getChild("description");
                bitFieldDesc = descElt.getChildText("text");
                Validator.nullOrZeroLengthString(bitFieldValueEle + " CurrentBitfieldDesc", bitFieldDesc);
                theLogger.trace("DataDictionary: parseBitfield: Desc: " + bitFieldDesc);

                // add this bit field value info to the bitfield list
                bitfield.addBitFieldValueInfo(new BitFieldValue(Integer.valueOf(curIndexStr), bitFieldName, bitFieldDesc));
            }
            theLogger.trace("DataDictionary: parseBitField: returning bitfield:" + kNEWLINE + bitfield.toString());
        } catch (Exception e)
        {
            errors.add( new Exception("Exception thrown for \"" + curUsage.getName() + "\" : " + e.getMessage(), e));
            bitfield = null;
        }

        return(bitfield);
    }


    /*************************************************************************
     * lookupUsage: this looks up the Usage argument aUsage by name in       *
     * the Usages table for the namespace named usageNamespace.              *
     * Upon this procedure's return, aUsage will be populated such that it   *
     * will have the definition of the Usage as it is defined in the         *
     * appropriate Namespace.                                                *
     * The (name,namespace) pair together form a key for a Usage.            *
     * Returns false if the namespace or the usage is not found.             *
     *************************************************************************/

    public boolean lookupUsage(Usage aUsage, String usageNamespace) throws Exception
    {
        final String M = "DataDictionary: lookupUsage: ";

        Validator.nullObject("Usage", aUsage);
        Validator.nullOrZeroLengthString(aUsage + ".getName()", aUsage.getName());
        Validator.nullOrZeroLengthString("NameSpaceName", usageNamespace);
        theLogger.trace(M + "Looking up: " + aUsage.getName());
        theLogger.trace(M + "in namespace: " + usageNamespace);

        //
        // Find the Namespace in the Dictionary
        //
        Namespace usageNS = (Namespace)theNamespaces.get(usageNamespace);
        // The method returns false rather than throwing, and aUsage is left unchanged.
        if (usageNS == null) {
            theLogger.error("lookupUsage: Couldn't find Namespace: " + usageNamespace);
            return(false);
        }
        //
        // Find the Usage in the Namespace
        //
        Usage ourUsage = usageNS.getUsage(aUsage.getName());
        if (ourUsage == null) {
            theLogger.error(M + "Usage: " + aUsage.getName() + " not found in Namespace: ");
            theLogger.trace(usageNS.dumpUsages());
            return(false);
        }
        //
        // Copy usage definitional info  from ourUsage into aUsage
        //
        aUsage.copyDictionaryUsage(ourUsage);
        //
        // Prepare a cloned version of ourUsage's value reference
        //
        assert ourUsage.theValRef != null;
        IMicroLinkDataType valRefClone = null;
        switch(ourUsage.theValRef.getType()) {
        case IMicroLinkDataType.TYPE_ENUMERATION:
        case IMicroLinkDataType.TYPE_BPINTEGER:
            assert(ourUsage.theValRef instanceof AbstractMicroLinkDataType);
            // The dictionary's own object is not handed to aUsage; a clone of it is.
            valRefClone = (IMicroLinkDataType)((AbstractMicroLinkDataType)ourUsage.theValRef).clone();
            break;
        case IMicroLinkDataType.TYPE_BITFIELD:
            assert(ourUsage.theValRef instanceof MicroLinkBitfield);
            valRefClone = (IMicroLinkDataType)((AbstractMicroLinkDataType)ourUsage.theValRef).clone();
            //
            // The byte width comes from aUsage, not from the dictionary definition
            //
            ((MicroLinkBitfield)valRefClone).adjustSize(aUsage.theByteWidth);
            break;
        case IMicroLinkDataType.TYPE_STRING:
            assert(ourUsage.theValRef instanceof MicroLinkString);
            valRefClone = (IMicroLinkDataType)((MicroLinkString)ourUsage.theValRef).clone();
            break;
        case IMicroLinkDataType.TYPE_BPSTRING:
            assert(ourUsage.theValRef instanceof MicroLinkBinaryPointString);
            valRefClone = (IMicroLinkDataType)((MicroLinkBinaryPointString)ourUsage.theValRef).clone();
            break;
        case IMicroLinkDataType.TYPE_BINARY:
            assert(ourUsage.theValRef instanceof MicroLinkBinary);
            valRefClone = (IMicroLinkDataType)((MicroLinkBinary)ourUsage.theValRef).clone();
            break;
        }
        aUsage.populate(valRefClone);
	return(true);
    } // lookupUsage(Usage aUsage, String usageNamespace)

    /*************************************************************************
     * lookupUsageById: this looks up the Usage argument aUsage by id in     *
     * the Usages table for the namespace named usageNamespace.              *
     * Upon this procedure's return, aUsage will be populated such that it   *
     * will have the definition of the Usage as it is defined in the         *
     * appropriate Namespace.                                                *
     * The (id,namespace) pair together form a key for a Usage.              *
     * Returns false if the namespace or the usage is not found.             *
     *************************************************************************/

    public boolean lookupUsageById(Usage aUsage, String usageNamespace) throws Exception
    {
        final String M = "DataDictionary: lookupUsage: ";

        Validator.nullObject("Usage", aUsage);
        Validator.nullOrZeroLengthString(aUsage + ".getId()", aUsage.getId());
        Validator.nullOrZeroLengthString("NameSpaceName", usageNamespace);
        theLogger.trace(M + "Looking up: " + aUsage.getId());
        theLogger.trace(M + "in namespace: " + usageNamespace);

        //
        // Find the Namespace in the Dictionary
        //
        Namespace usageNS = (Namespace)theNamespaces.get(usageNamespace);
        if (usageNS == null) {
            theLogger.error("lookupUsage: Couldn't find Namespace: " + usageNamespace);
            return(false);
        }
        //
        // Find the Usage in the Namespace
        //
        Usage ourUsage = usageNS.getUsageById(aUsage.getId());
        if (ourUsage == null) {
            theLogger.error(M + "Usage: " + aUsage.getId() + " not found in Namespace: ");
            theLogger.trace(usageNS.dumpUsages());
            return(false);
        }
        //
        // Copy usage definitional info  from ourUsage into aUsage
        //
        aUsage.copyDictionaryUsage(ourUsage);
        //
        // Prepare a cloned version of ourUsage's value reference
        //
        assert ourUsage.theValRef != null;
        IMicroLinkDataType valRefClone = null;
        switch(ourUsage.theValRef.getType()) {
        case IMicroLinkDataType.TYPE_ENUMERATION:
        case IMicroLinkDataType.TYPE_BPINTEGER:
            assert(ourUsage.theValRef instanceof AbstractMicroLinkDataType);
            valRefClone = (IMicroLinkDataType)((AbstractMicroLinkDataType)ourUsage.theValRef).clone();
            break;
        case IMicroLinkDataType.TYPE_BITFIELD:
            assert(ourUsage.theValRef instanceof MicroLinkBitfield);
            valRefClone = (IMicroLinkDataType)((AbstractMicroLinkDataType)ourUsage.theValRef).clone();
            //
            // The byte width comes from aUsage, not from the dictionary definition
            //
            ((MicroLinkBitfield)valRefClone).adjustSize(aUsage.theByteWidth);
            break;
        case IMicroLinkDataType.TYPE_STRING:
            assert(ourUsage.theValRef instanceof MicroLinkString);
            valRefClone = (IMicroLinkDataType)((MicroLinkString)ourUsage.theValRef).clone();
            break;
        case IMicroLinkDataType.TYPE_BPSTRING:
            assert(ourUsage.theValRef instanceof MicroLinkBinaryPointString);
            valRefClone = (IMicroLinkDataType)((MicroLinkBinaryPointString)ourUsage.theValRef).clone();
            break;
        case IMicroLinkDataType.TYPE_BINARY:
            assert(ourUsage.theValRef instanceof MicroLinkBinary);
            valRefClone = (IMicroLinkDataType)((MicroLinkBinary)ourUsage.theValRef).clone();
            break;
        }
        aUsage.populate(valRefClone);
	return(true);
    } // lookupUsageById(Usage aUsage, String usageNamespace)

    public void lookupNamespace(Namespace ns) throws Exception {
        final String M = "DataDictionary: lookupNamespace: ";
        Validator.nullObject("NameSpace", ns);
        String tempName = ns.getName();
        Validator.nullOrZeroLengthString(ns + ".getName()", ns.getName());
        theLogger.trace(M + "name: " + tempName);
        Namespace aNS = (Namespace)theNamespaces.get(tempName);
        // Unlike lookupUsage and lookupCollection, an unknown namespace here throws instead of
        // returning false.
        if (aNS == null) {
            throw new Exception("lookup of Namespace \"" + tempName +
                                 "\" failed.");
            }
        // Only the id and description are copied; ns keeps its own name.
        ns.setId(aNS.getId());
        ns.setDescription(aNS.getDescription());

    }

    //********************************************************************
    // lookupCollection: this looks up the Collection argument aCollection
    // in the collections table of the namespace named theNamespace.
    // Upon this procedure's return, aCollection will be populated with
    // the id and description of the Collection as it is defined in
    // that Namespace
    //********************************************************************
    public boolean lookupCollection(Collection aCollection, String theNamespace) throws Exception
    {
        final String M = "DataDictionary: lookupCollection: ";
        Validator.nullObject("Collection", aCollection);
        Validator.nullObject(aCollection + ".getName()", aCollection.getName());
        Validator.nullOrZeroLengthString("NameSpaceName", theNamespace);
        theLogger.trace(M + aCollection.getName());
        theLogger.trace(M + "in namespace: " + theNamespace);
        assert theNamespaces != null;
        // get the Collection from collections
        Namespace dictNS = (Namespace)theNamespaces.get(theNamespace);
        if (dictNS == null) {
            theLogger.error("DataDictionary: lookupCollection: dictNS is null");
            theLogger.error("DataDictionary: lookupCollection: failed to lookup: " + aCollection.getName());
            return(false);
        }
        Collection aColl = dictNS.getCollection(aCollection.getName());
        if (aColl == null)
        {
            theLogger.error("DataDictionary: lookupCollection: dictNS is null");
            theLogger.error("DataDictionary: lookupCollection: failed to lookup: " + aCollection.getName());
            return(false);
        }
        // ensure that we are not trying to set aCollection from null description / id
        assert aColl.getDescription() != null;
        assert aColl.getId() != null;
        aCollection.setDescription(aColl.getDescription());
        aCollection.setId(aColl.getId());
        return(true);
    }

}
