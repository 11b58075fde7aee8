package org.apache.lucene.index;

import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;

/**
 * Stand-in for the real-time engine's Term: a field and its term bytes, as in lucene-core (whose
 * members the rest of lucene-core calls), plus the id of the per-thread writer whose update
 * brought the term ({@code dwptID}, -1 for a plain delete).
 */
public final class Term implements Comparable<Term> {
  String field;
  BytesRef bytes;
  public short dwptID = -1;

  public Term(String fld, BytesRef bytes) {
    field = fld;
    this.bytes = bytes;
  }

  public Term(String fld, BytesRefBuilder bytesBuilder) { this(fld, bytesBuilder.toBytesRef()); }
  public Term(String fld, String text) { this(fld, new BytesRef(text)); }
  public Term(String fld) { this(fld, new BytesRef()); }
  public final String field() { return field; }
  public final String text() { return toString(bytes); }
  public static final String toString(BytesRef termText) { return termText.utf8ToString(); }
  public final BytesRef bytes() { return bytes; }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Term && field.equals(((Term) obj).field) && bytes.equals(((Term) obj).bytes);
  }

  @Override public int hashCode() { return 31 * field.hashCode() + bytes.hashCode(); }

  @Override
  public final int compareTo(Term other) {
    int c = field.compareTo(other.field);
    return c != 0 ? c : bytes.compareTo(other.bytes);
  }

  @Override public final String toString() { return field + ":" + text(); }
}
