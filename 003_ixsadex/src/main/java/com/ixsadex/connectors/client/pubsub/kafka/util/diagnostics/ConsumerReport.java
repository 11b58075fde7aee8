package com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics;

/**
 * Counters of one consumer, for diagnosing a stalled topic.
 */
public interface ConsumerReport {
  void startPolling();

  void numReceived(int count);

  void startEmittingAttempt();

  void emitted();

  void unRegister();
}
