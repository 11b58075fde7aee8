package org.apache.lucene.index;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.codecs.Codec;
import org.apache.lucene.codecs.FilterCodec;
import org.apache.lucene.codecs.LiveDocsFormat;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.MergeInfo;
import org.apache.lucene.store.TrackingDirectoryWrapper;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.Counter;
import org.apache.lucene.util.FixedBitSet;
import org.apache.lucene.util.InfoStream;
import org.apache.lucene.util.MutableBits;
import org.apache.lucene.util.StringHelper;
import org.apache.lucene.util.Version;

/**
 * Stand-in for the real-time engine's DocumentsWriterPerThread: one indexing thread's in-RAM
 * segment. Documents go into its indexing chain, deletes come through its slice of the delete
 * queue, and a flush writes the live documents of a reader over it as a segment of the
 * IndexWriter's directory.
 */
final class DocumentsWriterPerThread {

  static final class FlushedSegment {
    final SegmentCommitInfo segmentInfo;
    final RTReader rtReader;
    final Set<String> createdFiles = new HashSet<>();

    FlushedSegment(SegmentCommitInfo segmentInfo, RTReader rtReader) {
      this.segmentInfo = segmentInfo;
      this.rtReader = rtReader;
    }
  }

  final Lock lock = new ReentrantLock();
  volatile boolean active = true;
  short id = -1;
  MutableBits rtLiveDocs;
  final AtomicLong offheapBytesUsed = new AtomicLong();
  final Counter bytesUsed = Counter.newCounter(true);
  final DefaultIndexingChain consumer = new DefaultIndexingChain(bytesUsed);
  final SegmentInfo segmentInfo;
  BufferedUpdates pendingUpdates = BufferedUpdates.newBufferedUpdates();
  DocumentsWriterDeleteQueue deleteQueue;
  DocumentsWriterDeleteQueue.DeleteSlice deleteSlice;
  private final Directory directory;
  private final FieldInfos.FieldNumbers fieldNumbers;
  private FlushedSegment flushed;

  /** The default codec, whose live docs format copies any live docs (RTMutableBits too). */
  final Codec codec = new FilterCodec(Codec.getDefault().getName(), Codec.getDefault()) {
    @Override
    public LiveDocsFormat liveDocsFormat() {
      final LiveDocsFormat format = delegate.liveDocsFormat();
      return new LiveDocsFormat() {
        @Override public MutableBits newLiveDocs(int size) throws IOException { return format.newLiveDocs(size); }
        @Override public Bits readLiveDocs(Directory dir, SegmentCommitInfo info, IOContext context) throws IOException { return format.readLiveDocs(dir, info, context); }
        @Override public void writeLiveDocs(MutableBits bits, Directory dir, SegmentCommitInfo info, int newDelCount, IOContext context) throws IOException { format.writeLiveDocs(bits, dir, info, newDelCount, context); }
        @Override public void files(SegmentCommitInfo info, Collection<String> files) throws IOException { format.files(info, files); }

        @Override
        public MutableBits newLiveDocs(Bits existing) {
          FixedBitSet copy = new FixedBitSet(existing.length());
          for (int i = 0; i < existing.length(); i++)
            if (existing.get(i))
              copy.set(i);
          return copy;
        }
      };
    }
  };

  DocumentsWriterPerThread(String segmentName, Directory directory, FieldInfos.FieldNumbers fieldNumbers, DocumentsWriterDeleteQueue deleteQueue) {
    this.directory = directory;
    this.fieldNumbers = fieldNumbers;
    this.deleteQueue = deleteQueue;
    this.deleteSlice = deleteQueue.newSlice();
    segmentInfo = new SegmentInfo(directory, Version.LATEST, segmentName, -1, false, Codec.getDefault(), Collections.<String, String>emptyMap(), StringHelper.randomId(), new HashMap<String, String>());
  }

  void updateDocument(Iterable<? extends IndexableField> doc, Analyzer analyzer, Term delTerm) throws IOException {
    int docID = getNumDocsInRAM();
    consumer.processDocument(doc, analyzer);
    finishDocuments(delTerm, docID);
  }

  int updateDocuments(Iterable<? extends Iterable<? extends IndexableField>> docs, Analyzer analyzer, Term delTerm) throws IOException {
    int first = getNumDocsInRAM();
    for (Iterable<? extends IndexableField> doc : docs)
      consumer.processDocument(doc, analyzer);
    finishDocuments(delTerm, first);
    return getNumDocsInRAM() - first;
  }

  /** The update's term and the deletes added since go to the docs before the new ones. */
  private void finishDocuments(Term delTerm, int docIDUpto) {
    if (delTerm != null)
      deleteQueue.addDelete(delTerm);
    deleteSlice.apply(pendingUpdates, docIDUpto);
  }

  int getNumDocsInRAM() { return consumer.numDocs(); }
  long bytesUsed() { return bytesUsed.get(); }

  /** Nothing to publish: documents are visible to new readers as soon as they are taken. */
  void publishRT() { }

  /** Takes in the deletes so far for this segment, and freezes those for older segments. */
  FrozenBufferedUpdatesSupplier prepareFlush() {
    deleteSlice.apply(pendingUpdates, getNumDocsInRAM());
    return deleteQueue.freezeGlobalBuffer(deleteSlice);
  }

  MutableBits growLiveDocs(int maxDoc) {
    if (rtLiveDocs == null)
      rtLiveDocs = new RTMutableBits();
    ((RTMutableBits) rtLiveDocs).grow(maxDoc);
    return rtLiveDocs;
  }

  /** Writes the live documents of the reader as this segment. */
  FlushedSegment flushRT(RTReader reader) throws IOException {
    TrackingDirectoryWrapper dir = new TrackingDirectoryWrapper(directory);
    new SegmentMerger(Collections.singletonList(SlowCodecReaderWrapper.wrap(reader)), segmentInfo, InfoStream.NO_OUTPUT, dir, fieldNumbers, new IOContext(new MergeInfo(reader.numDocs(), bytesUsed(), false, -1))).merge();
    segmentInfo.setFiles(dir.getCreatedFiles());
    segmentInfo.getCodec().segmentInfoFormat().write(directory, segmentInfo, IOContext.DEFAULT);
    flushed = new FlushedSegment(new SegmentCommitInfo(segmentInfo, 0, -1, -1, -1), reader);
    return flushed;
  }

  /** The segment flushRT wrote, with its files named in createdFiles. */
  FlushedSegment flush2(RTReader reader, Set<String> createdFiles) {
    createdFiles.addAll(segmentInfo.files());
    return flushed;
  }

  void abort() {
    consumer.abort();
    pendingUpdates = BufferedUpdates.newBufferedUpdates();
  }

  void close() { abort(); }
}
