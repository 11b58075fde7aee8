package com.ixsadex.cloud.messaging.kafka;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixsadex.cloud.messaging.crudevents.EventSubscriber;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads JSON events from a Kafka topic in a task scheduled on the given executor and hands each to
 * the handlers. Unless the group is shared, every instance of the application joins its own
 * consumer group and so receives every event.
 */
public class KafkaEventSubscriber<E> implements EventSubscriber<E>, AutoCloseable {

  private static final Logger log = LoggerFactory.getLogger(KafkaEventSubscriber.class);

  private final KafkaComponent<?> kafkaComponent;
  private final String topic;
  private final ObjectMapper mapper;
  private final String groupId;
  private final Class<E> eventClass;
  private final List<BiConsumer<E, String>> handlers = new CopyOnWriteArrayList<>();
  private final ScheduledFuture<?> polling;
  private KafkaConsumer<String, String> consumer;
  private volatile boolean closed;

  public KafkaEventSubscriber(KafkaComponent<?> kafkaComponent, String topic, ObjectMapper mapper,
                              ScheduledExecutorService executorService, String appName, boolean sharedGroup,
                              Class<E> eventClass) {
    this.kafkaComponent = kafkaComponent;
    this.topic = topic;
    this.mapper = mapper;
    this.groupId = sharedGroup ? appName : appName + kafkaComponent.getConfig().getRandomServiceSuffix();
    this.eventClass = eventClass;
    this.polling = executorService.scheduleWithFixedDelay(this::poll, 0, 100, TimeUnit.MILLISECONDS);
  }

  @Override
  public void addHandler(BiConsumer<E, String> handler) {
    handlers.add(handler);
  }

  private void poll() {
    if (closed) {
      if (consumer != null) {
        consumer.close();
      }
      polling.cancel(false);
      return;
    }
    try {
      if (consumer == null) {
        Properties props = kafkaComponent.getConfig().createConsumerProperties(topic);
        props.put("group.id", groupId);
        consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        consumer.subscribe(Collections.singleton(topic));
      }
      for (ConsumerRecord<String, String> record : consumer.poll(kafkaComponent.getConfig().getPollTimeout())) {
        E event = mapper.readValue(record.value(), eventClass);
        handlers.forEach(handler -> handler.accept(event, record.value()));
      }
    } catch (Exception e) {
      log.warn("Failed to read events from {}", topic, e);
    }
  }

  @Override
  public void close() {
    closed = true;
  }
}
