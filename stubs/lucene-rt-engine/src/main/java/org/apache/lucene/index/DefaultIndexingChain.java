package org.apache.lucene.index;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermToBytesRefAttribute;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Counter;

/**
 * Stand-in for the real-time engine's indexing chain: inverts each document of a per-thread
 * writer into an entry (term frequencies per field, copies of the stored values) kept in RAM in
 * docID order; readers take the entries as they are.
 */
final class DefaultIndexingChain {

  static final class DocEntry {
    final Map<String, Map<BytesRef, Integer>> terms = new HashMap<>();
    final List<StoredField> stored = new ArrayList<>();
  }

  private final List<DocEntry> docs = new ArrayList<>();
  private final Counter bytesUsed;

  DefaultIndexingChain(Counter bytesUsed) { this.bytesUsed = bytesUsed; }

  synchronized void processDocument(Iterable<? extends IndexableField> doc, Analyzer analyzer) throws IOException {
    DocEntry entry = new DocEntry();
    long bytes = 0;
    for (IndexableField field : doc) {
      if (field.fieldType().indexOptions() != IndexOptions.NONE) {
        Map<BytesRef, Integer> terms = entry.terms.computeIfAbsent(field.name(), k -> new HashMap<>());
        try (TokenStream ts = field.tokenStream(analyzer, null)) {
          TermToBytesRefAttribute term = ts.addAttribute(TermToBytesRefAttribute.class);
          ts.reset();
          while (ts.incrementToken()) {
            BytesRef bytesRef = BytesRef.deepCopyOf(term.getBytesRef());
            bytes += bytesRef.length + 8;
            terms.merge(bytesRef, 1, Integer::sum);
          }
          ts.end();
        }
      }
      if (field.fieldType().stored()) {
        entry.stored.add(storedCopy(field));
        bytes += 16 + (field.stringValue() != null ? 2 * field.stringValue().length() : field.binaryValue() != null ? field.binaryValue().length : 8);
      }
    }
    docs.add(entry);
    bytesUsed.addAndGet(bytes);
  }

  private static StoredField storedCopy(IndexableField field) {
    Number n = field.numericValue();
    if (field.stringValue() != null)
      return new StoredField(field.name(), field.stringValue());
    if (field.binaryValue() != null)
      return new StoredField(field.name(), BytesRef.deepCopyOf(field.binaryValue()));
    if (n instanceof Integer)
      return new StoredField(field.name(), n.intValue());
    if (n instanceof Long)
      return new StoredField(field.name(), n.longValue());
    if (n instanceof Float)
      return new StoredField(field.name(), n.floatValue());
    return new StoredField(field.name(), n.doubleValue());
  }

  synchronized int numDocs() { return docs.size(); }

  /** A reader over the documents taken so far, all live. */
  synchronized RTReader getRTReader(DocumentsWriterPerThread dwpt, String name) {
    return new RTReader(name == null ? "rt" : name, docs.toArray(new DocEntry[0]), dwpt, this, null, docs.size());
  }

  synchronized void abort() {
    docs.clear();
    bytesUsed.addAndGet(-bytesUsed.get());
  }
}
