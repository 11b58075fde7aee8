package com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Reports a failure when the bridge server does not confirm a creation request in time.
 */
public class RemoteRequestReceivedMonitor {
  private static final long WAIT_MILLIS = 30000L;
  private final int attempt;
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "remote-request-monitor");
    t.setDaemon(true);
    return t;
  });

  public RemoteRequestReceivedMonitor(Consumer<Throwable> onMissing, int attempt, String label) {
    this.attempt = attempt;
    scheduler.schedule(() -> onMissing.accept(new IllegalStateException(
      String.format("%s: server did not confirm creation request %d within %d ms", label, attempt, WAIT_MILLIS))),
      WAIT_MILLIS, TimeUnit.MILLISECONDS);
  }

  public void serverReceivedRequest(int attemptNum) {
    if (attemptNum == attempt) {
      close();
    }
  }

  public void close() {
    scheduler.shutdownNow();
  }
}
