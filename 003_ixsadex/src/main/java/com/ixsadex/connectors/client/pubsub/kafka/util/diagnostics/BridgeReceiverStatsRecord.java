package com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers itself under its name while its stream lives; all() lists the live ones.
 */
public class BridgeReceiverStatsRecord implements BridgeReceiverReport {
  private static final Map<String, BridgeReceiverStatsRecord> registry = new ConcurrentHashMap<>();
  private final String name;
  private final AtomicLong received = new AtomicLong();
  private final AtomicLong acks = new AtomicLong();
  private final AtomicLong recoveries = new AtomicLong();

  public BridgeReceiverStatsRecord(String name) {
    this.name = name;
    registry.put(name, this);
  }

  public static Map<String, BridgeReceiverStatsRecord> all() {
    return registry;
  }

  @Override
  public void received() {
    received.incrementAndGet();
  }

  @Override
  public void sentAcknowledgement() {
    acks.incrementAndGet();
  }

  @Override
  public void recovered() {
    recoveries.incrementAndGet();
  }

  @Override
  public void unRegister() {
    registry.remove(name, this);
  }

  @Override
  public String toString() {
    return name + "{received=" + received + ", acks=" + acks + ", recoveries=" + recoveries + '}';
  }
}
