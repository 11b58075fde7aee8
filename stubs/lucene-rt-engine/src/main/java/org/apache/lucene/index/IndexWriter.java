package org.apache.lucene.index;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.util.MutableBits;

/**
 * Stand-in for the real-time engine's IndexWriter: holds the segments flushed into it, applies
 * frozen deletes to them (as live docs files) and commits them to its directory. It starts from
 * the directory's last commit, if there is one.
 */
public class IndexWriter {
  public static boolean RT_VERBOSE = false;
  public static final Logger log = Logger.getLogger(IndexWriter.class.getName());

  private final Directory directory;
  private final SegmentInfos segmentInfos;
  private final FieldInfos.FieldNumbers fieldNumbers = new FieldInfos.FieldNumbers();

  public IndexWriter(Directory directory) throws IOException {
    this.directory = directory;
    segmentInfos = DirectoryReader.indexExists(directory) ? SegmentInfos.readLatestCommit(directory) : new SegmentInfos();
  }

  /** Called by lucene-core's readers; the same limit as lucene-core's. */
  static int getActualMaxDocs() { return Integer.MAX_VALUE - 128; }

  synchronized DocumentsWriterPerThread createDocumentsWriterPerThread(DocumentsWriterDeleteQueue deleteQueue) {
    String name = "_" + Integer.toString(segmentInfos.counter++, Character.MAX_RADIX);
    return new DocumentsWriterPerThread(name, directory, fieldNumbers, deleteQueue);
  }

  /**
   * Adds a flushed segment after applying the global deletes to the segments before it. The
   * segment's own deletes are applied by its flush, and its reader is not kept.
   */
  synchronized void publishFlushedSegment(SegmentCommitInfo newSegment, FrozenBufferedUpdatesSupplier segmentUpdates, FrozenBufferedUpdatesSupplier globalUpdates, RTReader reader) throws IOException {
    if (globalUpdates != null)
      publishFrozenUpdates(globalUpdates);
    segmentInfos.add(newSegment);
  }

  synchronized void publishFrozenUpdates(FrozenBufferedUpdatesSupplier frozen) throws IOException {
    BufferedUpdates updates = frozen.get();
    List<Query> queries = new ArrayList<>(updates.queries.keySet());
    for (Term term : updates.terms.keySet())
      queries.add(new TermQuery(term));
    for (SegmentCommitInfo info : segmentInfos) {
      MutableBits liveDocs;
      int deleted = 0;
      try (SegmentReader reader = new SegmentReader(info, IOContext.READ)) {
        liveDocs = reader.getLiveDocs() == null ? info.info.getCodec().liveDocsFormat().newLiveDocs(reader.maxDoc()) : info.info.getCodec().liveDocsFormat().newLiveDocs(reader.getLiveDocs());
        IndexSearcher searcher = new IndexSearcher(reader);
        searcher.setQueryCache(null);
        for (Query query : queries) {
          Scorer scorer = searcher.createNormalizedWeight(query, false).scorer(reader.getContext());
          DocIdSetIterator it = scorer == null ? DocIdSetIterator.empty() : scorer.iterator();
          for (int doc = it.nextDoc(); doc != DocIdSetIterator.NO_MORE_DOCS; doc = it.nextDoc()) {
            if (liveDocs.get(doc)) {
              liveDocs.clear(doc);
              deleted++;
            }
          }
        }
      }
      if (deleted > 0) {
        info.info.getCodec().liveDocsFormat().writeLiveDocs(liveDocs, directory, info, deleted, IOContext.DEFAULT);
        info.advanceDelGen();
        info.setDelCount(info.getDelCount() + deleted);
      }
    }
  }

  public synchronized void commit() throws IOException {
    directory.sync(segmentInfos.files(false));
    segmentInfos.commit(directory);
  }

  synchronized void deleteNewFiles(Collection<String> files) throws IOException {
    for (String file : files)
      directory.deleteFile(file);
  }
}
