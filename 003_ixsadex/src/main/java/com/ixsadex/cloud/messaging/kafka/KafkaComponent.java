package com.ixsadex.cloud.messaging.kafka;

/**
 * Gives the Kafka clients of a service access to its bound Kafka configuration.
 */
public class KafkaComponent<C extends KafkaClientProperties> {
  private final C config;

  public KafkaComponent(C config) {
    this.config = config;
  }

  public C getConfig() {
    return config;
  }
}
