package com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acknowledges the latest item received, after every so many items or at the latest every period.
 */
public class Acknowledger<T> {
  private static final Logger logger = LoggerFactory.getLogger(Acknowledger.class);
  private final int every;
  private final Consumer<T> sender;
  private final String topic;
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "acks");
    t.setDaemon(true);
    return t;
  });
  private T latest;
  private int count;

  public Acknowledger(long periodMs, int every, Consumer<T> sender, String topic) {
    this.every = every;
    this.sender = sender;
    this.topic = topic;
    scheduler.scheduleAtFixedRate(this::flush, periodMs, periodMs, TimeUnit.MILLISECONDS);
  }

  public synchronized void received(T item) {
    latest = item;
    if (++count >= every) {
      flush();
    }
  }

  private synchronized void flush() {
    if (latest == null) {
      return;
    }
    try {
      sender.accept(latest);
      latest = null;
      count = 0;
    } catch (Exception e) {
      logger.warn("Failed to acknowledge on topic " + topic, e);
    }
  }

  public void close() {
    scheduler.shutdownNow();
  }
}
