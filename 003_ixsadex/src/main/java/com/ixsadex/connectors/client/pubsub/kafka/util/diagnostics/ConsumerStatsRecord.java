package com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers itself under its name while its consumer lives; all() lists the live ones.
 */
public class ConsumerStatsRecord implements ConsumerReport {
  private static final Map<String, ConsumerStatsRecord> registry = new ConcurrentHashMap<>();
  private final String name;
  private final AtomicLong polls = new AtomicLong();
  private final AtomicLong received = new AtomicLong();
  private final AtomicLong emitAttempts = new AtomicLong();
  private final AtomicLong emitted = new AtomicLong();

  public ConsumerStatsRecord(String name) {
    this.name = name;
    registry.put(name, this);
  }

  public static Map<String, ConsumerStatsRecord> all() {
    return registry;
  }

  @Override
  public void startPolling() {
    polls.incrementAndGet();
  }

  @Override
  public void numReceived(int count) {
    received.addAndGet(count);
  }

  @Override
  public void startEmittingAttempt() {
    emitAttempts.incrementAndGet();
  }

  @Override
  public void emitted() {
    emitted.incrementAndGet();
  }

  @Override
  public void unRegister() {
    registry.remove(name, this);
  }

  @Override
  public String toString() {
    return name + "{polls=" + polls + ", received=" + received + ", emitAttempts=" + emitAttempts + ", emitted=" + emitted + '}';
  }
}
