package com.ixsadex.connectors.client.pubsub.kafka.reactor;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaCacheHandler;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.ProducerProxy;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;

import java.time.Duration;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Sinks;

/**
 * A sink whose items are written to a Kafka topic, directly or, when a bridge target is set,
 * through the bridge's remote producer. Completing the sink, or stop, closes the producer and
 * drops it from its cache.
 */
public class KafkaSinkProducer<T> {
  private static final Logger logger = LoggerFactory.getLogger(KafkaSinkProducer.class);
  private static final int CLOSE_TIMEOUT = 30;
  private final String topic;
  private final Sinks.Many<T> sink = Sinks.many().unicast().onBackpressureBuffer();
  private final Producer<String, T> producer;
  private final ProducerProxy<T> producerProxy;
  private KafkaCacheHandler<?> cacheHandler;

  public KafkaSinkProducer(KafkaComponent<KafkaProperties> kafkaComponent, String topic, Properties props) {
    logger.info("Creating producer for topic {} ", topic);
    this.topic = topic;
    KafkaBridgeProperties bridgeProperties = kafkaComponent.getConfig().getKafkaBridgeConfig();
    this.producerProxy = bridgeProperties.getTarget() != null ? new ProducerProxy<>(bridgeProperties, topic, props) : null;
    this.producer = producerProxy == null ? new KafkaProducer<>(props) : null;
    sink.asFlux()
      .doFinally(__ -> invalidateCache())
      .subscribe(this::send, e -> logger.warn("Producer sink for topic " + topic + " failed", e));
  }

  public void setCacheHandler(KafkaCacheHandler<?> cacheHandler) {
    this.cacheHandler = cacheHandler;
  }

  public Sinks.Many<T> getSink() {
    return sink;
  }

  private void send(T data) {
    if (producerProxy != null) {
      producerProxy.send(data);
      return;
    }
    producer.send(new ProducerRecord<>(topic, data), (metadata, e) -> {
      if (e != null) {
        logger.warn("Failed to write to topic " + topic, e);
      }
    });
  }

  private void invalidateCache() {
    if (cacheHandler != null) {
      cacheHandler.invalidate();
    }
  }

  public void stop() {
    logger.info("Stopping producer on topic {} ", topic);
    sink.tryEmitComplete();
    if (producerProxy != null) {
      producerProxy.close();
    } else {
      producer.close(Duration.ofSeconds(CLOSE_TIMEOUT));
    }
  }
}
