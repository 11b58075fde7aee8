package org.apache.lucene.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.Query;

/**
 * Stand-in for the real-time engine's BufferedUpdates: deletes waiting to be applied, each term
 * and query with the docID below which it deletes, and single docIDs to delete.
 */
class BufferedUpdates {
  final Map<Term, Integer> terms = new HashMap<>();
  final Map<Query, Integer> queries = new HashMap<>();
  final List<Integer> docIDs = new ArrayList<>();

  static BufferedUpdates newBufferedUpdates() { return new BufferedUpdates(); }
  boolean any() { return !terms.isEmpty() || !queries.isEmpty() || !docIDs.isEmpty(); }
}
