package com.ixsadex.connectors.client.pubsub.kafka.bridge;

public class FailedToCreateConsumerServerException extends RuntimeException {
  public FailedToCreateConsumerServerException(String message) {
    super(message);
  }
}
