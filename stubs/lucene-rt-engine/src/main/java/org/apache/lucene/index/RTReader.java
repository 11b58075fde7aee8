package org.apache.lucene.index;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.lucene.document.StoredField;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.MutableBits;

/**
 * Stand-in for the real-time engine's RTReader: a LeafReader over the documents a per-thread
 * writer held in RAM when it was made (its perDocEntry), with the given live docs. Terms carry
 * document frequencies; there are no positions, norms or doc values.
 */
public class RTReader extends LeafReader {
  final DefaultIndexingChain.DocEntry[] perDocEntry;
  final DocumentsWriterPerThread dwpt;
  final DefaultIndexingChain indexingChain;
  private final String name;
  private final Bits liveDocs;
  private final int numDocs;
  /** field, term, then docID and frequency pairs in docID order */
  private final TreeMap<String, TreeMap<BytesRef, List<Integer>>> postings = new TreeMap<>();
  private final FieldInfos fieldInfos;

  public RTReader(String name, DefaultIndexingChain.DocEntry[] perDocEntry, DocumentsWriterPerThread dwpt, DefaultIndexingChain indexingChain, MutableBits liveDocs, int numDocs) {
    this.name = name;
    this.perDocEntry = perDocEntry;
    this.dwpt = dwpt;
    this.indexingChain = indexingChain;
    this.liveDocs = liveDocs;
    this.numDocs = numDocs;
    TreeSet<String> storedOnly = new TreeSet<>();
    for (int doc = 0; doc < perDocEntry.length; doc++) {
      for (Map.Entry<String, Map<BytesRef, Integer>> field : perDocEntry[doc].terms.entrySet()) {
        for (Map.Entry<BytesRef, Integer> term : field.getValue().entrySet()) {
          List<Integer> list = postings.computeIfAbsent(field.getKey(), k -> new TreeMap<>()).computeIfAbsent(term.getKey(), k -> new ArrayList<>());
          list.add(doc);
          list.add(term.getValue());
        }
      }
      for (StoredField f : perDocEntry[doc].stored)
        storedOnly.add(f.name());
    }
    storedOnly.removeAll(postings.keySet());
    List<FieldInfo> infos = new ArrayList<>();
    for (String field : postings.keySet())
      infos.add(new FieldInfo(field, infos.size(), false, true, false, IndexOptions.DOCS_AND_FREQS, DocValuesType.NONE, -1, new HashMap<>()));
    for (String field : storedOnly)
      infos.add(new FieldInfo(field, infos.size(), false, true, false, IndexOptions.NONE, DocValuesType.NONE, -1, new HashMap<>()));
    fieldInfos = new FieldInfos(infos.toArray(new FieldInfo[0]));
  }

  /** Nothing to freeze: the documents of this reader are fixed when it is made. */
  public void freezeReader() { }

  /** Nothing to warm: this reader has no sorted doc values. */
  public void warmSortedFields() { }

  @Override
  public Fields fields() {
    return new Fields() {
      @Override public Iterator<String> iterator() { return Collections.unmodifiableSet(postings.keySet()).iterator(); }

      @Override
      public Terms terms(String field) {
        TreeMap<BytesRef, List<Integer>> terms = postings.get(field);
        return terms == null ? null : new RTTerms(terms);
      }

      @Override public int size() { return postings.size(); }
    };
  }

  @Override
  public void document(int docID, StoredFieldVisitor visitor) throws IOException {
    for (StoredField f : perDocEntry[docID].stored) {
      FieldInfo fi = fieldInfos.fieldInfo(f.name());
      StoredFieldVisitor.Status status = visitor.needsField(fi);
      if (status == StoredFieldVisitor.Status.STOP)
        return;
      if (status == StoredFieldVisitor.Status.NO)
        continue;
      Number n = f.numericValue();
      BytesRef b = f.binaryValue();
      if (f.stringValue() != null)
        visitor.stringField(fi, f.stringValue().getBytes(StandardCharsets.UTF_8));
      else if (b != null)
        visitor.binaryField(fi, BytesRef.deepCopyOf(b).bytes);
      else if (n instanceof Integer)
        visitor.intField(fi, n.intValue());
      else if (n instanceof Long)
        visitor.longField(fi, n.longValue());
      else if (n instanceof Float)
        visitor.floatField(fi, n.floatValue());
      else
        visitor.doubleField(fi, n.doubleValue());
    }
  }

  @Override public FieldInfos getFieldInfos() { return fieldInfos; }
  @Override public Bits getLiveDocs() { return liveDocs; }
  @Override public int numDocs() { return numDocs; }
  @Override public int maxDoc() { return perDocEntry.length; }
  @Override public NumericDocValues getNumericDocValues(String field) { return null; }
  @Override public BinaryDocValues getBinaryDocValues(String field) { return null; }
  @Override public SortedDocValues getSortedDocValues(String field) { return null; }
  @Override public SortedNumericDocValues getSortedNumericDocValues(String field) { return null; }
  @Override public SortedSetDocValues getSortedSetDocValues(String field) { return null; }
  @Override public Bits getDocsWithField(String field) { return null; }
  @Override public NumericDocValues getNormValues(String field) { return null; }
  @Override public Fields getTermVectors(int docID) { return null; }
  @Override public void checkIntegrity() { }
  @Override protected void doClose() { }
  @Override public void addCoreClosedListener(CoreClosedListener listener) { addCoreClosedListenerAsReaderClosedListener(this, listener); }
  @Override public void removeCoreClosedListener(CoreClosedListener listener) { removeCoreClosedListenerAsReaderClosedListener(this, listener); }
  @Override public String toString() { return "RTReader(" + name + " " + dwpt.segmentInfo.name + ")"; }

  private static final class RTTerms extends Terms {
    private final TreeMap<BytesRef, List<Integer>> terms;

    RTTerms(TreeMap<BytesRef, List<Integer>> terms) { this.terms = terms; }

    @Override
    public TermsEnum iterator() {
      return new TermsEnum() {
        private Map.Entry<BytesRef, List<Integer>> current;

        @Override
        public SeekStatus seekCeil(BytesRef text) {
          current = terms.ceilingEntry(text);
          return current == null ? SeekStatus.END : current.getKey().equals(text) ? SeekStatus.FOUND : SeekStatus.NOT_FOUND;
        }

        @Override
        public BytesRef next() {
          current = current == null ? terms.firstEntry() : terms.higherEntry(current.getKey());
          return current == null ? null : current.getKey();
        }

        @Override public BytesRef term() { return current.getKey(); }
        @Override public int docFreq() { return current.getValue().size() / 2; }
        @Override public long totalTermFreq() { return -1; }
        @Override public PostingsEnum postings(PostingsEnum reuse, int flags) { return new RTPostingsEnum(current.getValue()); }
        @Override public void seekExact(long ord) { throw new UnsupportedOperationException(); }
        @Override public long ord() { throw new UnsupportedOperationException(); }
      };
    }

    @Override public long size() { return terms.size(); }
    @Override public long getSumTotalTermFreq() { return -1; }
    @Override public long getSumDocFreq() { return -1; }
    @Override public int getDocCount() { return -1; }
    @Override public boolean hasFreqs() { return true; }
    @Override public boolean hasOffsets() { return false; }
    @Override public boolean hasPositions() { return false; }
    @Override public boolean hasPayloads() { return false; }
  }

  private static final class RTPostingsEnum extends PostingsEnum {
    private final List<Integer> docsAndFreqs;
    private int i = -2;

    RTPostingsEnum(List<Integer> docsAndFreqs) { this.docsAndFreqs = docsAndFreqs; }
    @Override public int docID() { return i < 0 ? -1 : i < docsAndFreqs.size() ? docsAndFreqs.get(i) : NO_MORE_DOCS; }

    @Override
    public int nextDoc() {
      i += 2;
      return docID();
    }

    @Override public int advance(int target) throws IOException { return slowAdvance(target); }
    @Override public int freq() { return docsAndFreqs.get(i + 1); }
    @Override public int nextPosition() { return -1; }
    @Override public int startOffset() { return -1; }
    @Override public int endOffset() { return -1; }
    @Override public BytesRef getPayload() { return null; }
    @Override public long cost() { return docsAndFreqs.size() / 2; }
  }
}
