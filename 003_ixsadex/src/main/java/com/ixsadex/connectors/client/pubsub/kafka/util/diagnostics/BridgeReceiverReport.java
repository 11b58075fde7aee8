package com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics;

/**
 * Counters of one end of a bridge stream.
 */
public interface BridgeReceiverReport {
  void received();

  void sentAcknowledgement();

  void recovered();

  void unRegister();
}
