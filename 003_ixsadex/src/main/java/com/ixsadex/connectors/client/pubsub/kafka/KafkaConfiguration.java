package com.ixsadex.connectors.client.pubsub.kafka;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The connectors' Kafka setup in place of Spring Boot's: the "kafka" settings and the component
 * the Kafka clients read them from.
 */
@Configuration
public class KafkaConfiguration {

  @Bean
  @ConfigurationProperties("kafka")
  public KafkaProperties kafkaProperties() {
    return new KafkaProperties();
  }

  @Bean
  public KafkaComponent<KafkaProperties> kafkaComponent(KafkaProperties kafkaProperties) {
    return new KafkaComponent<>(kafkaProperties);
  }
}
