package org.apache.lucene.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.search.Query;

/**
 * Stand-in for the real-time engine's DocumentsWriterDeleteQueue: an append-only list of deletes
 * (terms and queries). Each per-thread writer reads it forward through its own slice; the part not
 * yet frozen is frozen once for the segments already in the IndexWriter.
 */
final class DocumentsWriterDeleteQueue {
  final long generation;
  private final List<Object> deletes = new ArrayList<>();
  private int frozenUpto;

  DocumentsWriterDeleteQueue() { this(0); }
  DocumentsWriterDeleteQueue(long generation) { this.generation = generation; }
  synchronized void addDelete(Query... queries) { deletes.addAll(Arrays.asList(queries)); }
  synchronized void addDelete(Term... terms) { deletes.addAll(Arrays.asList(terms)); }
  synchronized DeleteSlice newSlice() { return new DeleteSlice(deletes.size()); }
  synchronized boolean anyChanges() { return deletes.size() > frozenUpto; }

  /** Freezes the deletes added since the last freeze; a slice reads them on its own. */
  synchronized FrozenBufferedUpdatesSupplier freezeGlobalBuffer(DeleteSlice slice) {
    BufferedUpdates frozen = BufferedUpdates.newBufferedUpdates();
    frozenUpto = copy(frozen, frozenUpto, Integer.MAX_VALUE);
    return new FrozenBufferedUpdatesSupplier(frozen);
  }

  /** Copies the deletes from index {@code from} on into {@code to}, deleting below docIDUpto. */
  private synchronized int copy(BufferedUpdates to, int from, int docIDUpto) {
    for (Object delete : deletes.subList(from, deletes.size())) {
      if (delete instanceof Term)
        to.terms.put((Term) delete, docIDUpto);
      else
        to.queries.put((Query) delete, docIDUpto);
    }
    return deletes.size();
  }

  final class DeleteSlice {
    private int next;

    DeleteSlice(int next) { this.next = next; }

    /** Hands the deletes added since the last call to {@code to}, for docs below docIDUpto. */
    void apply(BufferedUpdates to, int docIDUpto) { next = copy(to, next, docIDUpto); }
  }
}
