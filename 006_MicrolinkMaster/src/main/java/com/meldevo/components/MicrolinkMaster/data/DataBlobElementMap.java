package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.TypeUtil;
import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Map of the data blob by rows.  Every non-immediate data range is placed in
 * a row of the blob, and a given data element may stretch across some number
 * of rows.  This class keeps, for each blob row, the data elements that fall
 * in it, so that the blob contents can be produced a row at a time, or values
 * written when they are changed.
 *
 * Design:
 * Implemented as an arraylist of rows, each row is of the same width as the blob
 * ArrayList <row>, where row is ArrayList  <data elements that fall in the row>
 */
public class DataBlobElementMap {


   /**
    * Map rows are numbered from 0 to theNumRows - 1, while DataElement.setBlobRow only accepts
    * rows of 1 or more.
    */
   static private final Logger theLogger = LogManager.getLogger(DataBlobElementMap.class);
    private static final String kNEWLINE = System.getProperty("line.separator");

    /**
     * Index i holds the elements that cover blob row i. An element that spans rows may be listed
     * in each of those rows, but its offset in row always refers to its starting row.
     */
    public ArrayList<ArrayList<DataElement>> rows = new ArrayList<ArrayList<DataElement>>();
    private DataBlob theBlob;

    public int lastRowAdded;

    /**
     * Construction requires the blob rowlength and numRows to exist...
     * @param aBlob the blob to produce the map of rows against
     */
    public DataBlobElementMap(DataBlob aBlob) throws Exception {
        super();

        Validator.nullObject("DataBlob", aBlob);

        theBlob = aBlob;
        // This throws unless the blob reports at least one row, so a constructed map always has
        // theNumRows empty rows to fill.
        allocateRows(theBlob.theNumRows);
    }

    /**
     * Add a datablob dataelement to one of the rows.  The DataElement has a
     * DescribedBlobOffset which doesn't have to do with how we lay out our
     * access of data in the blob but rather does use the original intended
     * offset of the data that it contains.   As a result, we have to convert
     * the DBO into a row based offset, and that is what we store with the element
     * when we put it into the row ArrayList.
     *
     * @param row the row to mod
     * @param elt the element to add
     */
    public void addElementToRow(int row, DataElement elt) throws Exception{

        // A row index outside the list is caught, logged, and then reported by the exception
        // below. Failures after that point are only logged, and the element may be left out of the
        // row.
        theLogger.trace("DataBlobElementMap:addElementToRow: starting");
        Validator.nullObject("elt", elt);
        ArrayList<DataElement> aRow = null;

        try {
            theLogger.trace("addElementToRow: " + row);

             aRow = rows.get(row);    // get the arraylist for the row

        } catch (Exception e) {
            theLogger.error("addElementToRow: no row ArrayList for row: " + row);
        }

        if (aRow == null){
            throw new Exception("map: row ArrayList is null : " + row);
        }


        try {
            theLogger.trace("addElementToRow: computing blobRowOffset");

            theLogger.trace("row: " + row);
            theLogger.trace("blobOffset: " + elt.getDescribedDataBlobOffset());
            // compute the blob row offset, and put it into the element
            // so that we can compute previous/next rows later...
            int theBlobOffset = elt.getDescribedDataBlobOffset();

            // The base comes from the element's own starting row, not from the row argument, so
            // adding it to every row it spans gives the same offset each time. Example: row length
            // 16, starting row 2, described offset 37 gives base 32 and offset in row 5.
            int theBlobRowBase = elt.getBlobRow()  * theBlob.theRowLength;

            theLogger.trace(" (row * rowlen) = base: " + theBlobRowBase);
            int theBlobRowOffset = theBlobOffset - theBlobRowBase;

            theLogger.trace("addelementToRow: blobRowOffset: " + theBlobRowOffset);

            elt.setBlobOffsetInRow(theBlobRowOffset);

            aRow.add(elt);

            theLogger.trace("AddElementToRow: added OK");

        } catch (Exception e) {
            theLogger.error("addElementToRow: failed "+ row);
            theLogger.error("addElementToRow: " + e.toString());
        }
    } // addElementToRow


    /**
     * Preallocate the maps table so that its got a row for each of the blob rows
     *
     * @param numRows
     */
    public void allocateRows(int numRows)
                      throws Exception
    {
        // Calling this again appends more rows after the existing ones; it does not reset the
        // list.
        if (numRows < 1){
            theLogger.error("allocateRows: numRows < 1 :" + numRows);
            throw new Exception("allocateRows: cant allocate " + numRows + " rows");
        }
        for (int i = 0; i < numRows; i++){
            theLogger.trace("map: allocate: adding row: " + i );
            rows.add (new ArrayList<DataElement> ());
        }
    }

    /*
     * Produce a byte array one row wide for the given row.
     * Note that if an element that doesn't start at zero starts before this row,
     * then I have to recalculate the offsetinrow from the row offset so that I
     * can put the bytes at the correct offset.
     */
    public byte[] getBytesForRow (int whichRow, int rowWidth)
    {

        int recvdBytes=0;
        byte[] valueBytes;

        byte[] rowBytes = new byte[rowWidth];
        Iterator it = null;
        DataElement de = null;
        Usage u = null;

        for (int i = 0; i < rowBytes.length; i++){
            rowBytes[i] = 0x0;
        }

        // An unallocated row throws IndexOutOfBoundsException. Every item in the row must be a
        // Usage, or the cast below fails.
        it = rows.get(whichRow).iterator();
        int offset=0;

        while (it.hasNext()){
            recvdBytes = 0;
            de = (DataElement) it.next();
            theLogger.trace("de:" + de.blobRow);
            if (whichRow > de.blobRow) {
                theLogger.trace("This usage wraps from a previous row");

                // then this element began in some row before the current one:
                // how many rows before now did this usage start?
                int distance = whichRow - de.blobRow;
                // starting at offset in row + how many times
                // rowwidth of the value  goes into offset
                offset = rowWidth - de.getBlobOffsetInRow() + ((distance - 1) * rowWidth);

                // the bytes of the element before that offset belong to earlier rows

                u =  (Usage)de.getData();
                valueBytes = u.getValueByteArray();


                // offset counts the value bytes already placed in earlier rows. Example: row width
                // 16, element starting at offset 12 of row 3: for row 4 it is 4, so the row begins
                // with value byte 4; for row 5 it is 20. If the value ended before this row, the
                // window is zero or less and nothing is copied.
                int windowLen = valueBytes.length;
                windowLen = windowLen - offset;

                for (int i = 0; i < windowLen ; i++){
                    // Bytes beyond the row width belong to later rows and are produced by later
                    // calls.
                    if(i < rowBytes.length){
                        rowBytes[i] = valueBytes[offset + i];
                    }
                }
            } else {

                // This branch handles an element that starts in this row, and also one listed
                // under a row before its start. Bytes past the row end are cut off. Where elements
                // overlap, later list entries overwrite earlier ones.
                offset = de.getBlobOffsetInRow();
                if (offset == 0) recvdBytes = 1;

                // need to splat the bytes from this element into the byte array at the
                // correct offset (which will be the offset in the row)

                u =  (Usage)de.getData();
                valueBytes = u.getValueByteArray();

                for (int i = 0; i < valueBytes.length; i++){

                    if(i + offset < rowBytes.length){
                        rowBytes[i + offset] = valueBytes[i];
                    }
                }
            }
        }
        return (rowBytes);
    } // getBytesForRow

    /**
     * This is the external-accepted api to change data in the map (and by implication,
     * the blob data) caller provides a byte array representation of the data in the
     * proper order and the proper length
     * @param whichRow what row
     * @param offsetInRow what offset within the row
     * @param newBytes byte array containing the new values
     * @return success or failure (of setting the data in the map)
     */
    public synchronized boolean updateRowEntry(int whichRow, int offsetInRow, byte[] newBytes)
    {
        // Only this method locks the map.
        boolean result = false;
        // rows.get throws for a row outside the list, so the null check only covers a null entry
        // stored in the list.
        ArrayList<DataElement> rowElts = rows.get(whichRow);

        if (rowElts == null) {
            // no contents in given row
            theLogger.trace("updateRowElements: null row ArrayList: " + whichRow);
            result = false;
        } else {

            int numElts = rowElts.size();
            
            Usage u =  null;
            DataElement de = null;
            byte [] origByteData;
            byte [] newByteData;
            int offsetIntoValue = 0;

            int stringsNotEqual =0;

            for (int i=0; i < numElts; i++){

                de = rowElts.get(i);

                assert (de.getData() instanceof Usage);

                u = (Usage) de.getData();
                // get the usage, and its byte array representation
                // compute the offset within the value, and copy the newbytes into
                // the orig array before setting the result back
                try {

                    // Elements that start in this row after the target offset are skipped.
                    // Elements from earlier rows, and those at or before the offset, go to the
                    // range check. That check throws, and the catch below moves on, when the
                    // target lies outside the value.
                    if (! ((de.blobRow == whichRow) && (de.blobOffsetInRow > offsetInRow))){

                        offsetIntoValue = de.getOffsetIntoValue(whichRow, offsetInRow, theBlob.theRowLength);
                        
                                origByteData = u.getValueByteArray();

                        newByteData = new byte[origByteData.length];
                        // Only the first element that contains the target is written (see the
                        // break), and new bytes past the end of its value are dropped. Example:
                        // 4-byte value, offset into value 1, 5 new bytes: dataLength is 3 and
                        // value bytes 1 to 3 are replaced.
                        int dataLength = Math.min(origByteData.length - offsetIntoValue, newBytes.length);

                        System.arraycopy(origByteData, 0,  newByteData, 0, origByteData.length);
                        System.arraycopy(newBytes, 0, newByteData, offsetIntoValue,  dataLength);

                        String oldHex = u.getStringHexValue();
                        String newHex = TypeUtil.byteArrayToHexString(newByteData);

                        // setValue is called only when the hex form would change; an unchanged
                        // value still counts as success.
                        if (! (oldHex.equals(newHex))){
                            stringsNotEqual++;
                            try {
                            u.setValue(newByteData);
                            result = true;
                            } catch (Exception e){
                                theLogger.warn("Failed to set value on usage: " + e);
                                result = false;
                            }
                        } else {
                            result = true;
                        }
                        break;
                    }

                } catch (Exception e){
                    // element is not affected by this row/offset, try the next one
                }                

            } // for
        }

        // False when no element contains the position, when the row is empty, or when setValue
        // throws.
        return(result);
    }

     /*
      * Dump the current contents of a row as hex strings
      *
      */
    public void dumpRow (StringBuffer sb, int row)  {

            Usage u = null;
            ArrayList<DataElement> rowElts;

        // An invalid row or a non-Usage item is logged, and lines appended before the failure stay
        // in the buffer.
        try {
            rowElts = rows.get(row);
            DataElement dElt = null;


            if (rowElts == null){
               theLogger.trace ("dumpRow: null row ArrayList: " + row);

            } else {

                int numElts = rowElts.size();
                for (int i=0; i < numElts; i++){
                    dElt = rowElts.get(i);
                    assert (dElt != null);
                    assert (dElt.getData() != null);
                    u = (Usage) dElt.getData();

                sb.append("Row: ").append(row);
                // This is the described blob offset, not the offset in row.
                sb.append(", offset: ").append(dElt.getDescribedDataBlobOffset());
                sb.append(", elt: ").append(i);
                sb.append(", name: ").append(u.getName());
                sb.append(", value: ").append(u.getStringHexValue())
                        .append(kNEWLINE);
                } // for each element at row
            }
        } // try
        catch (Exception e) {
            theLogger.error("dumpRow: failed");
            theLogger.error(e.getMessage());
        }
    } // dumpRow

    /**
     * One header line, then one line per element, with rows in index order.
     */
    public String dumpIndex(){

        StringBuffer sb = new StringBuffer();

        int numRows = rows.size();

        theLogger.debug("DataBlobElementMap: dumpIndex: numRows: " + numRows);
        sb.append("Row, blobOffset, elt, name: value: ").append(kNEWLINE);

        for (int i=0; i < numRows; i++){
           dumpRow (sb, i);
        }
        return (sb.toString());
    }


} // class DataBlobElementMap
