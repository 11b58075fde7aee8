package com.ixsadex.connectors.client.pubsub.core;

import com.ixsadex.connectors.client.ClientMessageHandler;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaClientSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.Disposable;
import reactor.core.publisher.Sinks;

/**
 * Serves one connector over Kafka: the requests of its type go to its message handler and the
 * replies to the reply sink.
 */
public class ClientPubSubDispatcher {
  private static final Logger logger = LoggerFactory.getLogger(ClientPubSubDispatcher.class);
  private final ClientMessageHandler messageHandler;
  private final KafkaClientSupport kafkaClientSupport;
  private Disposable requests;

  public ClientPubSubDispatcher(ClientMessageHandler messageHandler, KafkaClientSupport kafkaClientSupport) {
    this.messageHandler = messageHandler;
    this.kafkaClientSupport = kafkaClientSupport;
  }

  public void start() {
    logger.info("Dispatching requests of connector type {}", messageHandler.getConnectorType());
    // The reply sink is shared by the dispatchers of all connectors: a concurrent emit is retried.
    requests = kafkaClientSupport.getRequests(messageHandler.getConnectorType())
        .map(messageHandler::handle)
        .subscribe(reply -> kafkaClientSupport.getReplySink().emitNext(reply, (signal, result) -> result == Sinks.EmitResult.FAIL_NON_SERIALIZED));
  }

  public void stop() {
    logger.info("Stopping the dispatcher of connector type {}", messageHandler.getConnectorType());
    if (requests != null) {
      requests.dispose();
    }
  }
}
