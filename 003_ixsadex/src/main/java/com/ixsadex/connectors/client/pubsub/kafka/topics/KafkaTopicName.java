package com.ixsadex.connectors.client.pubsub.kafka.topics;

import com.ixsadex.cloud.messaging.kafka.KafkaClientProperties;

/**
 * A topic's name within the connectors namespace (local name) and its full Kafka name.
 */
public class KafkaTopicName {
  private final String localName;

  public KafkaTopicName(String localName) {
    this.localName = localName;
  }

  public String getLocalName() {
    return localName;
  }

  public String getTopic() {
    return KafkaClientProperties.addNamespace(localName);
  }

  @Override
  public String toString() {
    return getTopic();
  }
}
