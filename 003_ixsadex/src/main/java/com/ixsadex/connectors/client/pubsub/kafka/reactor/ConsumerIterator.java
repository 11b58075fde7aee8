package com.ixsadex.connectors.client.pubsub.kafka.reactor;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Blocking source of a topic's records; the get methods return null once stopped.
 */
public interface ConsumerIterator<T> {
  ConsumerRecord<String, T> getNextRecord();

  T getNextCall();

  void stop();

  void closeConsumer();
}
