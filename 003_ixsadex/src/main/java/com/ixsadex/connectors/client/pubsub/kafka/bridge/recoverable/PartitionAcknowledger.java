package com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable;

import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.OffsetInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acknowledges the highest offset received per partition, after every so many records or at the
 * latest every period. While suspended the offsets are kept for the next acknowledgement.
 */
public class PartitionAcknowledger {
  private static final Logger logger = LoggerFactory.getLogger(PartitionAcknowledger.class);
  private final int every;
  private final String topic;
  private final Consumer<OffsetInfo> sender;
  private final Map<Integer, Long> pending = new HashMap<>();
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "partition-acks");
    t.setDaemon(true);
    return t;
  });
  private int count;
  private boolean suspended;

  public PartitionAcknowledger(long periodMs, int every, String topic, Consumer<OffsetInfo> sender) {
    this.every = every;
    this.topic = topic;
    this.sender = sender;
    scheduler.scheduleAtFixedRate(this::flush, periodMs, periodMs, TimeUnit.MILLISECONDS);
  }

  public synchronized void received(OffsetInfo offset) {
    pending.merge(offset.getPartition(), offset.getOffset(), Math::max);
    if (++count >= every) {
      flush();
    }
  }

  private synchronized void flush() {
    if (suspended || pending.isEmpty()) {
      return;
    }
    try {
      pending.forEach((partition, offset) -> sender.accept(OffsetInfo.newBuilder().setPartition(partition).setOffset(offset).build()));
      pending.clear();
      count = 0;
    } catch (Exception e) {
      logger.warn("Failed to acknowledge offsets on topic " + topic, e);
    }
  }

  public synchronized void suspendAcks() {
    suspended = true;
  }

  public synchronized void resumeAcks() {
    suspended = false;
  }

  public void close() {
    scheduler.shutdownNow();
  }
}
