package org.apache.lucene.index;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

/**
 * Stand-in for the real-time engine's ManagedThreadPools: a pool of daemon threads for the
 * real-time indexing work (deletes, flushes) and one daemon thread for background commits.
 */
public class ManagedThreadPools {
  private final ListeningExecutorService shared;
  private final ListeningExecutorService commits;

  public ManagedThreadPools(int threads) {
    ThreadFactory daemons = new ThreadFactoryBuilder().setDaemon(true).setNameFormat("rt-indexing-%d").build();
    shared = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(threads, daemons));
    commits = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(daemons));
  }

  public ListeningExecutorService rtBackgroundCommitPool() { return commits; }

  public ExecutionHelper<DocumentsWriterPerThread.FlushedSegment> rtIndexingExecutionHelper() {
    return new ExecutionHelper<>(shared);
  }

  public <T> ExecutionHelper<T> sharedExecutionHelper() { return new ExecutionHelper<>(shared); }
}
