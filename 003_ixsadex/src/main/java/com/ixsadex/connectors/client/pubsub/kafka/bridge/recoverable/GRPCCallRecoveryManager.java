package com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Re-opens a failed bridge stream: on each failure the old channel is shut down and, after the
 * retry delay, the recovery is called with the next creation number. A failure within the quick
 * failure threshold of the last recovery counts as a retry; past the maximum, recovery gives up
 * and the plug-ins are stopped. A threshold of -1 never counts a failure as quick.
 */
public class GRPCCallRecoveryManager {
  private static final Logger logger = LoggerFactory.getLogger(GRPCCallRecoveryManager.class);
  private static volatile Callable<?> stopPlugin;

  private final Consumer<Integer> recover;
  private final Consumer<Integer> shutdown;
  private final long retryDelay;
  private final long quickFailThreshold;
  private final int maxRetries;
  private final String label;
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "grpc-recovery");
    t.setDaemon(true);
    return t;
  });
  private int attempt;
  private int quickFailures;
  private long lastRecoveryTime = System.currentTimeMillis();
  private boolean recovering;
  private boolean stopped;

  public GRPCCallRecoveryManager(Consumer<Integer> recover, Consumer<Integer> shutdown, long retryDelay,
                                 long quickFailThreshold, int maxRetries, String label) {
    this.recover = recover;
    this.shutdown = shutdown;
    this.retryDelay = retryDelay;
    this.quickFailThreshold = quickFailThreshold;
    this.maxRetries = maxRetries;
    this.label = label;
  }

  public static void setStopPlugin(Callable<?> stop) {
    stopPlugin = stop;
  }

  /**
   * A failure reported while a recovery is already pending is the same failure.
   */
  public synchronized void rpcFailed() {
    if (stopped || recovering) {
      return;
    }
    boolean quick = quickFailThreshold >= 0 && System.currentTimeMillis() - lastRecoveryTime < quickFailThreshold;
    quickFailures = quick ? quickFailures + 1 : 0;
    if (quickFailures > maxRetries) {
      logger.error("gRPC call for {} failed {} times in a row - giving up", label, quickFailures);
      stopped = true;
      scheduler.shutdown();
      stopPlugins();
      return;
    }
    recovering = true;
    shutdown.accept(attempt);
    int next = ++attempt;
    logger.info("Recovering gRPC call for {} (attempt {}) in {} ms", label, next, retryDelay);
    scheduler.schedule(() -> recover(next), retryDelay, TimeUnit.MILLISECONDS);
  }

  private void recover(int attemptNum) {
    synchronized (this) {
      if (stopped) {
        return;
      }
      recovering = false;
      lastRecoveryTime = System.currentTimeMillis();
    }
    try {
      recover.accept(attemptNum);
    } catch (Exception e) {
      logger.warn("Recovery attempt " + attemptNum + " for " + label + " failed", e);
      rpcFailed();
    }
  }

  private void stopPlugins() {
    Callable<?> stop = stopPlugin;
    if (stop != null) {
      try {
        stop.call();
      } catch (Exception e) {
        logger.error("Failed to stop the plug-ins", e);
      }
    }
  }

  public synchronized void stop() {
    stopped = true;
    scheduler.shutdownNow();
  }
}
