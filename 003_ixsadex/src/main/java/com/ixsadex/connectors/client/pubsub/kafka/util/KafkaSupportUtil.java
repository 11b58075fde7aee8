package com.ixsadex.connectors.client.pubsub.kafka.util;

import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.RemovalListener;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.KafkaFluxConsumer;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.KafkaSinkProducer;
import com.ixsadex.connectors.client.pubsub.kafka.topics.KafkaTopicName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaSupportUtil {
  private static final Logger logger = LoggerFactory.getLogger(KafkaSupportUtil.class);

  /**
   * Removal listeners run on the calling thread, so invalidateAll plus cleanUp has shut them all
   * down when it returns.
   */
  public static <T> LoadingCache<String, KafkaFluxConsumer<T>> createConsumerCache(
      CacheLoader<String, KafkaFluxConsumer<T>> loader, RemovalListener<String, KafkaFluxConsumer<T>> onRemoval) {
    return Caffeine.newBuilder().executor(Runnable::run).removalListener(onRemoval).build(loader);
  }

  public static <T> LoadingCache<String, KafkaSinkProducer<T>> createProducersCache(
      CacheLoader<String, KafkaSinkProducer<T>> loader, RemovalListener<String, KafkaSinkProducer<T>> onRemoval) {
    return Caffeine.newBuilder().executor(Runnable::run).removalListener(onRemoval).build(loader);
  }

  public static <T> void shutdownConsumer(String key, KafkaFluxConsumer<T> consumer, RemovalCause cause) {
    logger.info("Shutting down consumer {} ({})", key, cause);
    if (consumer != null) {
      consumer.stop();
    }
  }

  public static <T> void shutdownProducer(String key, KafkaSinkProducer<T> producer, RemovalCause cause) {
    logger.info("Shutting down producer {} ({})", key, cause);
    if (producer != null) {
      producer.stop();
    }
  }

  public static String createConsumerClientId(KafkaTopicName topicName, String kind, String id) {
    return topicName.getLocalName() + "-" + kind + "-" + id;
  }

  public static String createProducerClientId(KafkaTopicName topicName, String kind, String id) {
    return topicName.getLocalName() + "-" + kind + "-" + id;
  }
}
