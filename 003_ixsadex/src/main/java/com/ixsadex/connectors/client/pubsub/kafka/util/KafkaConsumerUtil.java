package com.ixsadex.connectors.client.pubsub.kafka.util;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.TopicPartition;

public class KafkaConsumerUtil {

  /**
   * Polls until the group gives the consumer its partitions, then puts back any record the wait
   * fetched and resolves each partition's position, so records sent after this returns are read.
   * With markEnd the positions are committed, so a consumer re-created in the same group resumes
   * from here. Throws a KafkaException when no partition comes within waitMillis.
   */
  public static <T> void waitForPartitionsAndMarkEnd(String topic, KafkaConsumer<String, T> consumer, boolean markEnd, long waitMillis) {
    long deadline = System.currentTimeMillis() + waitMillis;
    Map<TopicPartition, Long> fetched = new HashMap<>();
    while (consumer.assignment().isEmpty()) {
      if (System.currentTimeMillis() > deadline) {
        throw new KafkaException("No partitions assigned for topic " + topic + " within " + waitMillis + " ms");
      }
      for (ConsumerRecord<String, T> record : consumer.poll(Duration.ofMillis(100))) {
        fetched.putIfAbsent(new TopicPartition(record.topic(), record.partition()), record.offset());
      }
    }
    fetched.forEach(consumer::seek);
    Map<TopicPartition, OffsetAndMetadata> positions = new HashMap<>();
    for (TopicPartition partition : consumer.assignment()) {
      positions.put(partition, new OffsetAndMetadata(consumer.position(partition)));
    }
    if (markEnd) {
      consumer.commitSync(positions);
    }
  }
}
