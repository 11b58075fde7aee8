/*
 * Streams the documents marked for export as raw binary rows rather than a character response. The
 * fl parameter picks the fields, and getFieldWriters maps each one to a writer chosen by its
 * schema type. A header is written first when omitHeader is given and set to false. The code then
 * walks the searcher's leaves in order. For each leaf it points every writer at that leaf through
 * setNextReader, then writes one value per field, in fl order, for each document whose bit is set
 * in that leaf's bit set. Every write call depends on the most recent setNextReader call made for
 * the same leaf.
 */
package org.apache.solr.export;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.OpenBitSet;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.BinaryResponseWriter;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.schema.FieldType;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.schema.SchemaField;
import org.apache.solr.schema.TrieFloatField;
import org.apache.solr.schema.TrieIntField;
import org.apache.solr.schema.TrieLongField;
import org.apache.solr.search.SolrIndexSearcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryExportWriter extends BinaryResponseWriter {
  private static final Logger logger = LoggerFactory.getLogger(BinaryExportWriter.class);

  public void init(NamedList n) {
  }

  @Override
  public String getContentType(SolrQueryRequest req, SolrQueryResponse res) {
    return "application/octet-stream";
  }


  public void write(Writer writer, SolrQueryRequest req, SolrQueryResponse res) throws IOException {
    // Only the OutputStream overload produces output, so character-stream callers are refused.
    throw new RuntimeException("This is a binary writer , Cannot write to a characterstream");
  }

  public void write(OutputStream out, SolrQueryRequest req, SolrQueryResponse res) throws IOException {
    // The buffer means each leaf's rows only reach the client when they are flushed below.
    DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
    // Holds one bit set per leaf, indexed by the leaf's ord, with bits set for the documents to
    // export.
    OpenBitSet[] sets = (OpenBitSet[]) req.getContext().get("export");
    SolrParams params = req.getParams();
    String fl = params.get("fl");
    // The split does no trimming, so "id, price" asks the schema for " price".
    String[] fields = fl.split(",");
    BinaryFieldWriter[] binaryFieldWriters = getFieldWriters(fields, req.getSearcher());
    // The header is skipped both when the parameter is absent and when it is true.
    Boolean omitHeader = req.getParams().getBool(CommonParams.OMIT_HEADER);
    if (omitHeader != null && !omitHeader) {
      // header: field count followed by one type byte per field
      logger.debug("Wrtie xbin header");
      dataOut.writeInt(binaryFieldWriters.length);
      for (BinaryFieldWriter bw : binaryFieldWriters) {
        dataOut.writeByte(bw.getType());
      }
    }
    List<AtomicReaderContext> leaves = req.getSearcher().getTopReaderContext().leaves();
    for (AtomicReaderContext leaf : leaves) {
      for (BinaryFieldWriter w : binaryFieldWriters) {
        w.setNextReader(leaf);
      }
      // The leaf's ord selects its bit set, so the array must have an entry for every leaf.
      OpenBitSet exportSet = sets[leaf.ord];
      DocIdSetIterator it = exportSet.iterator();
      int docId = -1;
      // Doc ids are relative to the current leaf, matching the per-leaf values set just above.
      while ((docId = it.nextDoc()) != DocIdSetIterator.NO_MORE_DOCS) {
        for (BinaryFieldWriter w : binaryFieldWriters) {
          w.write(docId, dataOut);
        }
      }
      // Flushing once per leaf sends each segment's rows without waiting for the whole result.
      dataOut.flush();
    }
    // An index with no leaf still gets its header out.
    dataOut.flush();
  }


  /**
   * Returns one writer per field in fl order. A field that matches none of the types below is
   * refused as a bad request.
   */
  public BinaryFieldWriter[] getFieldWriters(String[] fields, SolrIndexSearcher searcher) {
    IndexSchema schema = searcher.getSchema();
    BinaryFieldWriter[] writers = new BinaryFieldWriter[fields.length];
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      SchemaField schemaField = schema.getField(field);
      FieldType fieldType = schemaField.getType();
      // The Trie checks come first and do not look at docValues. The binary branch requires both
      // docValues and the format name "BINARY".
      if (fieldType instanceof TrieIntField)
        writers[i] = new FieldCacheIntFieldWriter(field);
      else if (fieldType instanceof TrieLongField)
        writers[i] = new FieldCacheLongFieldWriter(field);
      else if (fieldType instanceof TrieFloatField)
        writers[i] = new FieldCacheFloatFieldWriter(field);
      else if (schemaField.hasDocValues() && "BINARY".equals(fieldType.getDocValuesFormat())) {
        writers[i] = new BinaryDocValuesFieldWriter(field);
      } else
        throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, "Field " + field + " cannot be exported");
    }
    return writers;
  }

  /**
   * Each subclass keeps per-leaf values that setNextReader replaces. Its getType byte is the code
   * written for it in the header.
   */
  abstract class BinaryFieldWriter {
    public abstract void setNextReader(AtomicReaderContext context) throws IOException;

    public abstract void write(int docId, DataOutputStream out) throws IOException;

    public abstract byte getType();
  }

  class FieldCacheIntFieldWriter extends BinaryFieldWriter {
    /**
     * Type codes 1 to 4 are distinct across the four writers, so a reader can tell from the header
     * how wide each column is.
     */
    private final byte type = 1;
    private FieldCache.Ints vals;
    private String field;

    public FieldCacheIntFieldWriter(String field) {
      this.field = field;
    }

    public byte getType() {
      return type;
    }


    public void setNextReader(AtomicReaderContext context) throws IOException {
      // The false argument asks the cache not to also build the bits that record which documents
      // have the field.
      vals = FieldCache.DEFAULT.getInts(context.reader(), field, false);
    }

    public void write(int docId, DataOutputStream out) throws IOException {
      // DataOutputStream writes the int as 4 bytes, high byte first.
      out.writeInt(vals.get(docId));
    }
  }

  class FieldCacheLongFieldWriter extends BinaryFieldWriter {
    private final byte type = 2;
    private FieldCache.Longs vals;
    private String field;

    public FieldCacheLongFieldWriter(String field) {
      this.field = field;
    }

    public byte getType() {
      return type;
    }

    public void setNextReader(AtomicReaderContext context) throws IOException {
      // Values come from the long cache for the current leaf, as with the int writer.
      vals = FieldCache.DEFAULT.getLongs(context.reader(), field, false);
    }

    public void write(int docId, DataOutputStream out) throws IOException {
      // Writes 8 bytes per document, high byte first. A row of one int and one long is therefore
      // 12 bytes.
      out.writeLong(vals.get(docId));
    }
  }

  class FieldCacheFloatFieldWriter extends BinaryFieldWriter {
    private final byte type = 3;
    private FieldCache.Floats vals;
    private String field;

    public FieldCacheFloatFieldWriter(String field) {
      this.field = field;
    }


    public byte getType() {
      return type;
    }


    public void setNextReader(AtomicReaderContext context) throws IOException {
      vals = FieldCache.DEFAULT.getFloats(context.reader(), field, false);
    }

    public void write(int docId, DataOutputStream out) throws IOException {
      // The float goes out as the 4 bytes of its IEEE bit pattern.
      out.writeFloat(vals.get(docId));
    }
  }

  class BinaryDocValuesFieldWriter extends BinaryFieldWriter {
    private final byte type = 4;
    private BinaryDocValues vals;
    private String field;
    /**
     * One BytesRef is reused for every document. get repoints it at the value, so its contents are
     * only valid until the next call.
     */
    private BytesRef bytesRef = new BytesRef();

    BinaryDocValuesFieldWriter(String field) {
      this.field = field;
    }

    @Override
    public void setNextReader(AtomicReaderContext context) throws IOException {
      vals = context.reader().getBinaryDocValues(field);
      // A segment where no document has the field has no values: each document gets the empty one.
      if (vals == null)
        vals = BinaryDocValues.EMPTY;
    }

    @Override
    public byte getType() {
      return type;
    }

    @Override
    public void write(int docId, DataOutputStream out) throws IOException {
      vals.get(docId, bytesRef);
      // Each value is prefixed with a 2-byte length. A 5-byte value becomes 00 05 followed by its
      // 5 bytes, and an empty value is just 00 00.
      out.writeShort(bytesRef.length);
      if (bytesRef.length > 0) {
        // The offset is needed because the BytesRef may point into the middle of a larger shared
        // array.
        out.write(bytesRef.bytes, bytesRef.offset, bytesRef.length);
      }
    }
  }

}
