package org.apache.lucene.index;

import org.apache.lucene.util.FixedBitSet;
import org.apache.lucene.util.MutableBits;

/**
 * Stand-in for the real-time engine's RTMutableBits: the live docs of a per-thread writer, grown
 * (new docs live) as its readers cover more docs.
 */
public final class RTMutableBits implements MutableBits {
  private FixedBitSet bits = new FixedBitSet(0);

  RTMutableBits() {
  }

  synchronized void grow(int length) {
    int old = bits.length();
    if (length > old) {
      FixedBitSet grown = new FixedBitSet(length);
      grown.or(bits);
      grown.set(old, length);
      bits = grown;
    }
  }

  public synchronized int count() { return bits.cardinality(); }
  public synchronized boolean getAndClear(int index) { return bits.getAndClear(index); }
  @Override public synchronized void clear(int index) { bits.clear(index); }
  @Override public synchronized boolean get(int index) { return bits.get(index); }
  @Override public synchronized int length() { return bits.length(); }
}
