package org.apache.lucene.index;

/**
 * Stand-in for the real-time engine's FrozenBufferedUpdatesSupplier: the deletes frozen out of a
 * delete queue for the segments already in the IndexWriter.
 */
public final class FrozenBufferedUpdatesSupplier {
  private final BufferedUpdates updates;

  FrozenBufferedUpdatesSupplier(BufferedUpdates updates) { this.updates = updates; }
  BufferedUpdates get() { return updates; }
  boolean any() { return updates.any(); }
}
