package com.ixsadex.connectors.client.pubsub.kafka.reactor;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.ConsumerProxyIterator;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerReport;

import java.util.Properties;

import org.apache.kafka.clients.consumer.KafkaConsumer;

public class ConsumerIteratorFactory {
  private final KafkaComponent<KafkaProperties> kafkaComponent;

  public ConsumerIteratorFactory(KafkaComponent<KafkaProperties> kafkaComponent) {
    this.kafkaComponent = kafkaComponent;
  }

  /**
   * With a bridge target the topic is read through a remote consumer on the bridge (which yields
   * ApiCalls), else with a local Kafka consumer.
   */
  @SuppressWarnings("unchecked")
  public <T> ConsumerIterator<T> createIterator(String topic, Properties props, String label, ConsumerReport consumerReport) {
    KafkaBridgeProperties bridgeProperties = kafkaComponent.getConfig().getKafkaBridgeConfig();
    if (bridgeProperties.getTarget() != null) {
      return (ConsumerIterator<T>) (ConsumerIterator<?>) new ConsumerProxyIterator<T>(bridgeProperties, topic, props, label, consumerReport);
    }
    return new ConsumerLocalIterator<>(new KafkaConsumer<>(props), topic, label, consumerReport);
  }
}
