package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;
import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 ****************************************************************************************
 * Top level encapsulation for any of the possible DataElements.<br>
 * <p>
 * A DataElement wraps a referenced item (usage, collection, namespace,
 * collection array, ...) together with its type and id, and records where the
 * described data lives in the data blob (row and offset in row).<br>
 ****************************************************************************************
 */
public class DataElement implements Comparable {

    /**
     * data element loghandle
     */
    static private final Logger theLogger = LogManager.getLogger(DataElement.class);

    /** constants for data element types */
    public static final int TYPE_COLOPERATOR = 101;
    /**
     * Each type code is a distinct int, and getTypeNameString maps it back to its name.
     */
    public static final int TYPE_USAGE = 103;
    public static final int TYPE_COLLECTION = 102;
    public static final int TYPE_TOPCOLLECTION = 104;
    public static final int TYPE_OPERATOR = 105;
    public static final int TYPE_NAMESPACE = 106;
    public static final int TYPE_COLLECTIONARRAY = 107;
    public static final int TYPE_STRING = 108;
    public static final int TYPE_CONDITIONALDESCRIPTOR = 109;
    public static final int TYPE_CONDDESCRIPTORSIZE = 110;
    public static final int TYPE_CONDITIONALELSE = 111;
    public static final int TYPE_CONDITIONALOTHERWISE = 112;
    private int theType;
    private String theId;

    /** the data ref - could be usage, collection, collector, whatever */
    private Object theItemRef;
    /** point to next dataelt in source */
    private DataElement theNextDataElement;

    /** is the value factory data */
    protected boolean factoryDataFlag;
    /** customer usage id */
    protected String cuId;
    /** customer usage id in short */
    protected Short s_cuId;
    /** the collection size, as a decimal string */
    public String collectionSize;
    /** the cardinality, if not of this collection then of the size elt */
    protected String collectionId;

    /** data dictionary used to look up reserved usages */
    protected DataDictionary dict;
    /** what row in the blob the data that this element represents will we go at? */
    protected int row;
    /** what row in the blob will we end at overall */
    protected int endRow;
    /** are we going to offset to the next row in this blob */
    protected boolean spansRow;
    /** blob offset used to produce described data */
    protected int theDescribedDataBlobOffset;
    /** blob offset to the row this data blob element appears in, actual row value */
    protected int blobRow;
    /** offset within the target row where this value appears */
    protected int blobOffsetInRow;
    /** static or dynamic marker */
    private String isStaticOrDynamic = "Static";

    
    // ###############################################

    public void setBlobRow ( int setRow) throws Exception
    {
        // Rows below 1 are rejected, so a set starting row is at least 1; until this is called,
        // blobRow stays 0.
        if (setRow < 1){
            theLogger.error("setBlobRow: invalid row:" + setRow);
            throw new Exception("setBlobRow: setBlobRow: invalid row:" + setRow);
        }
        blobRow = setRow;
    }

    public int getBlobRow ( ) {
        return (blobRow);
    }

    public void setBlobOffsetInRow (int anOffsetInRow) {
        blobOffsetInRow = anOffsetInRow;
    }

    public int getBlobOffsetInRow ( ) {

        return blobOffsetInRow;
    }

    public void setStaticOrDynamic(String aStaticOrDynamic){
        isStaticOrDynamic = aStaticOrDynamic;
    }



    /**
     * Create a wrapper element for the returned object that will be found in the
     * TYPE indicated, having the ID given, suitable for sticking into the
     * data set.
     * @param eltType
     * @param eltId
     * @param eltItemRef
     * @param dict 
     * @throws java.lang.Exception
     */
    public DataElement(int eltType,
                       String eltId,
                       Object eltItemRef,
                       DataDictionary dict) throws Exception
    {
        super();

        // check the parms - id, ref, dict

        Validator.nullObject("DataElementId", eltId);
        Validator.nullObject("DataElementDataRef", eltItemRef);
        Validator.nullObject("DataElementDict", dict);

        // The type is stored unchecked; only the id, item and dictionary are validated as
        // non-null.
        theType = eltType;
        theId = eltId;
        theItemRef = eltItemRef;
        this.dict = dict;

    }

    /**
     * Link is be responsible for setting the parent ref on whatever object
     * it contains, just to ensure that the contained object has a reference
     * back up the parent hierarchy
     */
    public void link() {
    	// With assertions off, a non-Usage item fails the cast, which is logged rather than
    	// thrown.
    	assert(theItemRef instanceof Usage);
    	try {
            ((Usage)theItemRef).setParentRef (this);
    	} catch (Exception x){
    		theLogger.error("DataElement: Link failed");
    	}
    }

    /** host wrapper for a packed-parsed-described dataelement,
     * including its subtier of data
     * @param o host me
     * @return compare is true
     */
    @Override
    public boolean equals (Object o){

    	// parent-child relationshionships are not accounted
    	// for here, so need to  validate in collection/array
    	if (this == o){
    		return true;
    	}

        // Objects of another class, or with a different toString result (the item's own toString),
        // are never equal.
        if (! (o instanceof  DataElement) ||
            ! (toString().equals(o.toString())))  {
    		return false;
    	}

    	return (theItemRef.equals(((DataElement) o).theItemRef));
    }

    /**
     * Create a linked 'next Usage'. Only works for usages.
     * @param nextUsageElt target of the next Usage reference
     * @throws java.lang.Exception if this isnt a usage or the target is null
     */
    public void setNextUsage(DataElement nextUsageElt) throws Exception
    {
        // Only usage elements carry a next link; getNextUsage returns null for every other type.
        if (theType != TYPE_USAGE) {
            theLogger.error("Cant link type " + theType + " to a Usage");
            throw new Exception ("Cant link type " + theType + " to a Usage");
        } else
        {
            if (nextUsageElt == null) {
                theLogger.error ("Target next usage is null");
                throw new Exception ("Target next usage is null");
            }
            assert(nextUsageElt.getData() != null);
            theNextDataElement = nextUsageElt;
        }
    } // setNextUsage

    public String getId()
    {
        return theId;
    }

    public int getType()
    {
        return theType;
    }

    public Object getData()
    {
        return theItemRef;
    }

    public DataElement getNextUsage()
    {
        if (theType != TYPE_USAGE) return null;
        else {
            return theNextDataElement;
        }
    } // getNextUsage

    /**
     * Get the blob offset that was used to produce the descriptor bytes
     * (varies based on content of descriptor itself) for this data element
     * which is then used to create the blob file in the first place.
     * @return devicedescriptor pre-generation offset for described data
     */
    public int getDescribedDataBlobOffset()
    {
        return theDescribedDataBlobOffset;
    }

    public void setDescribedDataOffsetInBlob(int anOffset) throws Exception
    {
        theDescribedDataBlobOffset = anOffset;
    }

    /**
     * Get the offset into the value of the data element, computed based on the
     * global offset, and the known size of the element.
     * @throws java.lang.Exception if the given position is not within this element
     * @param row the row of the blob
     * @param offset the offset in the row
     * @param rowlen the row length
     * @return the offset into the value owned by the elt
     */
    public int getOffsetIntoValue(int row, int offset, int rowlen) throws Exception
    {
        // This rejects rows before the element starts; positions past its end are rejected by the
        // range check below.
        if (row < blobRow){
            throw new Exception ("Given row index: " + row + " is < starting position index: " + blobOffsetInRow + " for this element.");
        }

        assert(getData() instanceof Usage);

        Usage u = (Usage) getData();

        int firstAddress = getBlobOffsetFromRowOffsetPair(blobRow, blobOffsetInRow, rowlen);
        assert(u.theByteWidth > 0);

        // Inclusive range of absolute blob offsets. Example: row length 16, element at row 2
        // offset 14, width 4: first 46, last 49. Row 3 offset 1 maps to 49, giving offset into
        // value 3.
        int lastAddress = firstAddress + u.theByteWidth - 1;

        assert(lastAddress >= firstAddress);

        int targetOffset = getBlobOffsetFromRowOffsetPair(row, offset, rowlen);

        if ((targetOffset < firstAddress) || (targetOffset > lastAddress)){
            throw new Exception ("This element is not affected by changes to this row, offset : " + row + ", " + offset);
        }

        return (targetOffset - firstAddress);
    } // getOffsetIntoValue

    private static int getBlobOffsetFromRowOffsetPair (int row, int offset, int blobrowlen)
    {
        assert (offset >= 0);
        assert (offset < blobrowlen);

        // This is the same row * row length base that addElementToRow subtracts, so offsets in row
        // and absolute offsets convert consistently.
        return (row * blobrowlen) + offset;
    }

    /**
     * Get descriptor bytes returns the describing parms that are used to
     * generate the blob data.  The full descriptor consumes the length byte
     * of the original, the optional callcode,  and any collection cardinality
     * information
     * @param aDeviceDescriptorBuffer append this element to this running buffer
     * @param withCondDesc do you want grouping byte or not
     */
    public void getDescriptorBytes(StringBuffer aDeviceDescriptorBuffer,
                                   boolean withCondDesc)
    {
        if (aDeviceDescriptorBuffer == null){
            theLogger.error("getDescriptorBytes: aDeviceDescriptorBuffer is null");
            return;
        }
        int descLen = 0;
        String currentSizeStr = null;
        switch (theType) {

            case TYPE_USAGE:
               	if(withCondDesc)
		    getUsageDescriptorBytesWCondDesc(aDeviceDescriptorBuffer);
                else
		    getUsageDescriptorBytes(aDeviceDescriptorBuffer);
                break;

            case TYPE_COLLECTIONARRAY:

                CollectionArray theColArray = (CollectionArray) getData();
                // With conditional descriptors, the array id is followed either by its one-byte
                // size or by the ids of its size elements.
                if(withCondDesc){
                        aDeviceDescriptorBuffer.append(theId);
                        if(!theColArray.getisCondDescSize()){
                        aDeviceDescriptorBuffer.append(getCollectionSizeHexStr());
                        }
                        else {
                            Vector condDescSizeElements = theColArray.getCondDescSizeElements();
                            for (int i = 0; i < condDescSizeElements.size(); i++){
                                aDeviceDescriptorBuffer.append(((DataElement)condDescSizeElements.get(i)).theId);
                        } 
                    }
		}
                else{
                  aDeviceDescriptorBuffer.append(theId + getCollectionSizeHexStr()); 
                } 

                // getSize() must not be zero, since integer division by zero throws
                // ArithmeticException.
                for (int i = 0; i < theColArray.getElementCount() / theColArray.getSize(); i++) {
                    DataElement theElementAtIndex = theColArray.getElementAtIndex(i);
                    // Factory elements are not described one by one. Their byte sizes are summed
                    // into descLen, and each run is replaced by reserved entries. Non-factory
                    // elements describe themselves recursively.
                    if (theElementAtIndex.isFactoryData()){

                        // Factory elements of any other type add nothing to descLen.
                        if ((theElementAtIndex.getType() == TYPE_USAGE) || (theElementAtIndex.getType() == TYPE_COLLECTIONARRAY)) {
                            if (theElementAtIndex.getType() == TYPE_USAGE){
                                descLen += Integer.valueOf(((Usage) theElementAtIndex.getData()).getSize()).intValue();

                            }else{
                                CollectionArray innerColArray = (CollectionArray)theElementAtIndex.getData();
                                for (int ndx = 0; ndx < innerColArray.getElementCount(); ndx++){
                                    if (innerColArray.getElementAtIndex(ndx).getData() instanceof Usage){
                                        descLen += Integer.valueOf(((Usage) innerColArray.getElementAtIndex(ndx).getData()).getSize()).intValue();
                                    }
                                }
                            }
                        }

                        // at the end of a run of factory data, emit reserved words/string covering its length
                        if (i == theColArray.getElementCount() / theColArray.getSize() - 1 || ! theColArray.getElementAtIndex(i + 1).isFactoryData()) {

                            // A run ends at the last element or before a non-factory one; the ||
                            // short-circuit keeps index i + 1 from being read on the last element.
                            // Under 7 bytes, an odd size adds one "01" entry of size 1, then one
                            // "02" id per pair of bytes. So 5 gives "01" plus two "02", and a run
                            // of 0 appends nothing.
                            if (descLen < 7) {
                                try {
                                    if (descLen % 2 == 1) {
                                        Usage reservedByte = new Usage();
                                        reservedByte.setId("01");
                                        dict.lookupUsageById(reservedByte, "universal");
                                        reservedByte.setSize(Integer.valueOf(1).toString());
                                        assert (reservedByte.getId() != null);
                                        aDeviceDescriptorBuffer.append(reservedByte.getId());
                                        aDeviceDescriptorBuffer.append(ReservedOperators.kSizeOp.getId());
                                        aDeviceDescriptorBuffer.append(reservedByte.getSizeAsHexStr());
                                    }
                                    Usage reservedWord = new Usage();
                                    reservedWord.setId("02");
                                    dict.lookupUsageById(reservedWord, "universal");
                                    for (int n = 0; n < descLen / 2; n++) {

                                        assert(reservedWord.getId() != null);
                                        aDeviceDescriptorBuffer.append(reservedWord.getId());
                                    }
                                }
                                catch (Exception ex) {
                                    // If a lookup fails, entries already appended for this run
                                    // stay in the buffer.
                                    theLogger.error("SeriesFile: getDescriptorBytes(): Error creating ReservedWord");
                                }
                            }

                        else if(descLen >= 7) {
                            // A run of 7 bytes or more becomes a single "03" entry carrying
                            // descLen as its size.
                            try {
                                Usage reservedString = new Usage();
                                reservedString.setId("03");
                                dict.lookupUsageById(reservedString, "universal");
                                reservedString.setSize(Integer.valueOf(descLen).toString());

                                assert(reservedString.getId() != null);
                                aDeviceDescriptorBuffer.append(reservedString.getId());

                                assert(ReservedOperators.kSizeOp.getId() != null);
                                aDeviceDescriptorBuffer.append(ReservedOperators.kSizeOp.getId());

                                assert(reservedString.getSizeAsHexStr() != null);
                                aDeviceDescriptorBuffer.append(reservedString.getSizeAsHexStr());
                            }
                            catch (Exception ex) {
                                theLogger.error("SeriesFile: getDescriptorBytes(): Error creating ReservedString");
                            }
                        }
                        // Reset so that the next factory run is counted from zero.
                        descLen = 0;
                    }
                }else{
                    // Recursive Calling
                    theElementAtIndex.getDescriptorBytes(aDeviceDescriptorBuffer, withCondDesc);
                }

                }

                break;
            case TYPE_COLLECTION:
            case TYPE_NAMESPACE:
            default:
                // Collections, namespaces and every other type contribute only their id.
                aDeviceDescriptorBuffer.append(theId);
                break;
        }
    } // getDescriptorBytes


    /**
     * This method iss used to get the bytes to be appended to the device
     * descriptor for each usage elements.
     * aDeviceDescriptorBuffer would contain thw Device descriptor bytes.
     * @param aDeviceDescriptorBuffer
     */
    private void getUsageDescriptorBytes(StringBuffer aDeviceDescriptorBuffer) {

        assert (aDeviceDescriptorBuffer != null);

        Usage u = (Usage) theItemRef;

        if (u == null) {
            theLogger.error("getUsageDescriptorBytes: u is null");
            return;
        }

        assert (u.theValRef != null);
        assert (u.getId() != null);
        aDeviceDescriptorBuffer.append(u.getId());
	
        // The type-specific extra bytes, chosen by the limits flag, come before the optional
        // default operator and default value.
        u.theValRef.appendTypeSpecificExtraDeviceDescriptorInfo(((u.getDescriptorLimitsVal())), aDeviceDescriptorBuffer);

        if (u.getDescriptorDefaultVal()) {
            
            aDeviceDescriptorBuffer.append(ReservedOperators.kDefaultOp.getId());

            aDeviceDescriptorBuffer.append(u.theValRef.getValueStringForDescribedData());
        }
    } // getUsageDescriptorBytes


    /**
     * This method is used to get the Collection size in Hex String.
     * @return CollectionSize in Hex String.
     */
    public String getCollectionSizeHexStr() {

        short theCollectionSize = 0;
        String theCollectionSizeHexStr = null;

        try{
                // A null, non-numeric or out-of-short-range size is logged and null is returned;
                // appending that null to a StringBuffer writes the text "null".
                theCollectionSize = Short.parseShort(this.collectionSize);
                byte[] collectionSizeByteArray = new byte[1];
                // Only the low byte is kept, so "300" becomes 44.
                collectionSizeByteArray[0] = (byte) ((theCollectionSize) & (0x00ff));
                theCollectionSizeHexStr = TypeUtil.byteArrayToHexString(collectionSizeByteArray);
        }
        catch (Exception e){
                theLogger.error("DataElement:getCollectionSizeHexStr: failed");
        }
        return theCollectionSizeHexStr;
    } // getCollectionSizeHexStr

    /**
     * Encapsulate strings
     * @param tenum unique identifier for struct type
     * @return the name of the type
     */
    static public String getTypeNameString(int tenum){

        if (tenum == TYPE_COLOPERATOR) return ("TYPE_COLOPERATOR");
        if (tenum == TYPE_USAGE) return ("TYPE_USAGE");
        if (tenum == TYPE_COLLECTION) return ("TYPE_COLLECTION");
        if (tenum == TYPE_TOPCOLLECTION) return ("TYPE_TOPCOLLECTION");
        if (tenum == TYPE_OPERATOR) return ("TYPE_OPERATOR");
        if (tenum == TYPE_NAMESPACE) return ("TYPE_NAMESPACE");
        if (tenum == TYPE_COLLECTIONARRAY) return ("TYPE_COLLECTIONARRAY");
        if (tenum == TYPE_STRING) return ("TYPE_STRING");
        if (tenum == TYPE_CONDITIONALDESCRIPTOR) return ("TYPE_CONDITIONALDESCRIPTOR");
        if (tenum == TYPE_CONDDESCRIPTORSIZE) return ("TYPE_CONDDESCRIPTORSIZE");
        if (tenum == TYPE_CONDITIONALELSE) return ("TYPE_CONDITIONALELSE");
        if (tenum == TYPE_CONDITIONALOTHERWISE) return ("TYPE_CONDITIONALOTHERWISE");
        // Fallback for codes that match none of the constants.
        return ("DataElement: unknown type");
    }

    /**
     * Sets the factory data flag
     */
    public void setFactoryData(boolean fd){
        factoryDataFlag = fd;
    }

    public boolean isFactoryData(){
        return (factoryDataFlag);
    }

    /**
     * Get a meaningful handle on whatever reference  is contained;
     * Usages and some other refs have a specific fixed name,  while
     * collections have more of an id value.  NS has similar to Collection
     */
    public String getName(){
        // Types without a name return the empty string. A ref whose class does not match its type
        // code fails the cast.
        String result = "";

        switch (theType){

            case TYPE_USAGE:
                    result = ((Usage)theItemRef).getName();
                    break;
            case TYPE_COLLECTION:
                    result = ((Collection)theItemRef).getName();
                    break;
            case TYPE_NAMESPACE:
                    result = ((Namespace)theItemRef).getName();
                    break;
            case TYPE_COLLECTIONARRAY:
                    result = ((CollectionArray)theItemRef).getName();
                    break;
            case TYPE_COLOPERATOR: // cant do
            default:
        }

        return (result);
    }

    /**
     * Ask the contained item what this is, and return it.
     */
    public String toString(){

        assert(theItemRef != null);
        String result = theItemRef.toString();

        switch (theType) {
            case (TYPE_COLLECTION):
                break;
            case TYPE_NAMESPACE:
                break;

            case TYPE_TOPCOLLECTION:
            case (TYPE_USAGE):
            case TYPE_COLOPERATOR:
            case TYPE_OPERATOR:

            case TYPE_COLLECTIONARRAY:
            case TYPE_STRING:

            default:
                break;
        }

        return (result);
    }

    public int compareTo(Object o) {

        int result = 0;

        assert (theItemRef != null);
        assert(o instanceof DataElement);

        DataElement de = (DataElement) o;

        // Each case compares the other element's key to this one's, so a sort puts elements in
        // descending key order. Usages compare by formatted fquid; unlisted types compare as
        // equal.
        switch (theType) {

            case (TYPE_COLLECTION):
                result = de.getId().compareTo (getId());
                break;

            case TYPE_NAMESPACE:
                result = de.getId().compareTo(getId());
                break;

            case (TYPE_USAGE):

                result = ((Usage)de.getData()).getFormattedFquid().compareTo(((Usage)theItemRef).getFormattedFquid());
                break;

            case TYPE_COLLECTIONARRAY:
                result = de.getId().compareTo (getId());
                break;

            case (TYPE_COLOPERATOR):

            case TYPE_TOPCOLLECTION:
            case (TYPE_OPERATOR):

            case TYPE_STRING:

            default:
                break;
        }
        return (result);
    } // compareTo



      /**
       * This method is used to get the bytes to be appended to the device
       * descriptor for each usage elements.
       * aDeviceDescriptorBuffer would contain thw Device descriptor bytes.
       * @param aDeviceDescriptorBuffer
       */
      private void getUsageDescriptorBytesWCondDesc(StringBuffer aDeviceDescriptorBuffer) {

        assert (aDeviceDescriptorBuffer != null);

        Usage u = (Usage) theItemRef;

        if (u == null) {
            theLogger.error("getUsageDescriptorBytesWCondDesc: u is null");
            return;
        }

        assert (u.theValRef != null);
        assert (u.getId() != null);
        aDeviceDescriptorBuffer.append(u.getId());

       // The size operator and size are emitted for value types 902, 904 and 906, or for any byte
       // width other than 2. A size that fails to parse leaves the operator in the buffer without
       // a size.
       if((u.theValRef.getType() == IMicroLinkDataType.TYPE_BITFIELD) || (u.theValRef.getType() == IMicroLinkDataType.TYPE_STRING) 
            || (u.theValRef.getType() == IMicroLinkDataType.TYPE_BINARY)||
            (u.theByteWidth !=2)){

            try {
                aDeviceDescriptorBuffer.append(ReservedOperators.kSizeOp.getId());
                String sizeInHexStr = TypeUtil.convertToHexString(Integer.parseInt(u.getSize()));
                aDeviceDescriptorBuffer.append(sizeInHexStr);
                }
            catch (Exception ex) {
            }
        }

            
        
        // The conditional-descriptor bytes follow in every case.
        aDeviceDescriptorBuffer.append(u.getUsageDescBytesWCondDesc().toString());
        
       
        
      } // getUsageDescriptorBytesWCondDesc

      /**
       * Get descriptor bytes without the reserved words/strings that
       * getDescriptorBytes emits for factory data in collection arrays.
       * @param aDeviceDescriptorBuffer append this element to this running buffer
       * @param withCondDesc do you want grouping byte or not
       */
      public void getDescBytesWOReservedStr(StringBuffer aDeviceDescriptorBuffer,
                                     boolean withCondDesc) {
        if (aDeviceDescriptorBuffer == null){
            theLogger.error("getDescriptorBytes: aDeviceDescriptorBuffer is null");
            return;
        }

        switch (theType) {
            case TYPE_USAGE:
                   if(withCondDesc)
                       getUsageDescriptorBytesWCondDesc(aDeviceDescriptorBuffer);
                   else
                       getUsageDescriptorBytes(aDeviceDescriptorBuffer);
                   break;

            case TYPE_COLLECTIONARRAY:
                   // Unlike getDescriptorBytes, a collection array here emits only its id and
                   // size, never its members or reserved entries.
                   aDeviceDescriptorBuffer.append(theId+ getCollectionSizeHexStr());
                   break;

            case TYPE_COLLECTION:
            case TYPE_NAMESPACE:
            default:
                   aDeviceDescriptorBuffer.append(theId);
                   break;
        }



      }
        
} // class DataElement
