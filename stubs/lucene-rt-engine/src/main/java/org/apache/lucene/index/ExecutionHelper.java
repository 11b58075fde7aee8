package org.apache.lucene.index;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;

import org.apache.lucene.util.ThreadInterruptedException;

/**
 * Stand-in for the real-time engine's ExecutionHelper: runs the tasks submitted to it on a pool;
 * iterating it waits for their results, in the order the tasks finish.
 */
public class ExecutionHelper<T> implements Iterable<T> {
  private final CompletionService<T> service;
  private int pending;

  ExecutionHelper(Executor executor) { service = new ExecutorCompletionService<>(executor); }

  public synchronized void submit(Callable<T> task) {
    service.submit(task);
    pending++;
  }

  @Override
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        synchronized (ExecutionHelper.this) {
          return pending > 0;
        }
      }

      @Override
      public T next() {
        try {
          T result = service.take().get();
          synchronized (ExecutionHelper.this) {
            pending--;
          }
          return result;
        } catch (InterruptedException e) {
          throw new ThreadInterruptedException(e);
        } catch (ExecutionException e) {
          throw new RuntimeException(e.getCause());
        }
      }
    };
  }
}
