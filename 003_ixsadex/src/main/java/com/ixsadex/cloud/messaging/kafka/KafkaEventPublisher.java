package com.ixsadex.cloud.messaging.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixsadex.cloud.messaging.crudevents.EventPublisher;

import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Publishes events as JSON records to a Kafka topic.
 */
public class KafkaEventPublisher<E> implements EventPublisher<E>, AutoCloseable {

  private final String topic;
  private final ObjectMapper mapper;
  private final KafkaProducer<String, String> producer;

  public KafkaEventPublisher(KafkaComponent<?> kafkaComponent, String topic, String appName, ObjectMapper mapper) {
    this.topic = topic;
    this.mapper = mapper;
    Properties props = kafkaComponent.getConfig().createProducerProperties(topic);
    props.putIfAbsent("client.id", appName + "-" + topic);
    this.producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
  }

  @Override
  public void publish(E event) {
    try {
      producer.send(new ProducerRecord<>(topic, mapper.writeValueAsString(event)));
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void close() {
    producer.close();
  }
}
