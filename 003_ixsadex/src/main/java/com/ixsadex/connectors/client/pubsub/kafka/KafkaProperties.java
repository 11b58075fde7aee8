package com.ixsadex.connectors.client.pubsub.kafka;

import com.ixsadex.cloud.messaging.kafka.KafkaClientProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;

/**
 * The connectors' Kafka settings: the shared "kafka" ones, the connectors namespace that prefixes
 * their topics, and the bridge settings when the host reaches Kafka through the gRPC bridge.
 */
public class KafkaProperties extends KafkaClientProperties {
  private String connectorsNamespace = "connectors";
  private KafkaBridgeProperties kafkaBridgeConfig;

  public String getConnectorsNamespace() {
    return connectorsNamespace;
  }

  public void setConnectorsNamespace(String connectorsNamespace) {
    this.connectorsNamespace = connectorsNamespace;
  }

  public KafkaBridgeProperties createKafkaBridgeProperties(KafkaBridgeProperties bridgeProperties) {
    this.kafkaBridgeConfig = bridgeProperties;
    return kafkaBridgeConfig;
  }

  /**
   * Without a bridge configuration an empty one (no target) is made once, meaning direct Kafka.
   */
  public KafkaBridgeProperties getKafkaBridgeConfig() {
    if (kafkaBridgeConfig == null) {
      kafkaBridgeConfig = new KafkaBridgeProperties();
    }
    return kafkaBridgeConfig;
  }
}
