/*
 * Wraps a subscribed Kafka consumer as a pull iterator. Each getNextRecord call returns the next
 * record of the current poll batch, polls again when that batch runs out, and skips records whose
 * producer unique-id header was already seen within the duplication window. Construction
 * subscribes to the topic and, for an initial iterator, waits for partition assignment with
 * retries, closing the consumer if every attempt fails. stop() sets a flag that the polling loop
 * checks, so another thread can end a blocked read, which then returns null.
 */
package com.ixsadex.connectors.client.pubsub.kafka.reactor;

import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.PRODUCER_DUP_VERIFICATION_WINDOW;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.PRODUCER_UNIQUE_ID_HEADER_KEY;

import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.ProducerDuplicationMonitor;
import com.ixsadex.connectors.client.pubsub.kafka.util.KafkaConsumerUtil;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerReport;

import java.time.Duration;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iterator that encompasses the logic to consume a Kafka topic
 */
public class ConsumerLocalIterator<T> implements ConsumerIterator<T> {
  private static final long WAIT_PARTITIONS_TIME = 30000L;
  private static final Logger logger = LoggerFactory.getLogger(ConsumerLocalIterator.class);
  private static final int CLOSE_TIMEOUT = 30;
  /**
   * Up to two retries on KafkaException, so waitForPartitionsAndMarkEnd runs at most three times.
   */
  private final RetryPolicy retryPolicy = new RetryPolicy().withMaxRetries(2)
    .retryOn(KafkaException.class);
  private final String topic;
  private KafkaConsumer<String, T> consumer;
  private ConsumerRecords<String, T> records = null;
  private Iterator<ConsumerRecord<String, T>> iterator;
  /**
   * Volatile because stop() is called from a thread other than the one polling.
   */
  private volatile boolean stopFlagged = false;
  private final String label;
  private final ConsumerReport consumerReport;
  /**
   * Created lazily, on the first record that carries a unique-id header.
   */
  private ProducerDuplicationMonitor duplicationMonitor;
  private final boolean initialIterator;
  private final boolean usedByBridgeServer;

  public ConsumerLocalIterator(KafkaConsumer<String, T> consumer, String topic, String label,
                               ConsumerReport consumerReport) {
    // Defaults to an initial iterator that is not used by the bridge server.
    this(consumer, topic, label, consumerReport, true, false);
  }

  public ConsumerLocalIterator(KafkaConsumer<String, T> consumer, String topic, String label,
                               ConsumerReport consumerReport, boolean initialIterator, boolean usedByBridgeServer) {
    this.topic = topic;
    this.consumer = consumer;
    this.label = label;
    this.consumerReport = consumerReport;
    this.initialIterator = initialIterator;
    this.usedByBridgeServer = usedByBridgeServer;
    // Subscribes, and may wait for partitions, inside the constructor, so the consumer is live
    // once construction returns.
    setupConsumer();
  }

  @Override
  public void stop() {
    this.stopFlagged = true;
  }

  @Override
  public T getNextCall() {
    ConsumerRecord<String, T> record = getNextRecord();
    return record != null ? record.value() : null;
  }

  @Override
  public ConsumerRecord<String, T> getNextRecord() {
    try {
      return getNextNotDuplicatedCall();
    } catch (ConsumerIteratorIsClosed e) {
      // A stop shows up to callers as a null record rather than an exception.
      return null;
    }
  }

  private ConsumerRecord<String, T> getNextNotDuplicatedCall() throws ConsumerIteratorIsClosed {
    ConsumerRecord<String, T> record;
    do {
      // A refill is needed before the first read and whenever the current batch is used up.
      if (iterator == null || !iterator.hasNext()) {
        // Clearing records makes getNewBatch poll again instead of seeing the old, already
        // consumed batch.
        records = null;
        getNewBatch();
        // getNewBatch returns without a new iterator once stopped, so this check must come before
        // iterator.next().
        if (stopFlagged) {
          logger.info("Closing iterator for topic {} ", topic);
          throw new ConsumerIteratorIsClosed();
        }
      }
      record = iterator.next();
    } while (!isNotDuplicate(record));
    return record;
  }

  private boolean isNotDuplicate(ConsumerRecord<String, T> record) {
    String uniqueId = extractBridgeUniqueId(record);
    // Records without the unique-id header are never treated as duplicates.
    if (uniqueId == null) {
      return true;
    }
    if (duplicationMonitor == null) {
      /* FIXME: extract bufSize to a bridge configuration */
      duplicationMonitor = new ProducerDuplicationMonitor(PRODUCER_DUP_VERIFICATION_WINDOW);
    }
    return duplicationMonitor.isNotDuplicate(uniqueId);
  }

  private String extractBridgeUniqueId(ConsumerRecord<String, T> record) {
    Header header = record.headers().lastHeader(PRODUCER_UNIQUE_ID_HEADER_KEY);
    // The header bytes are decoded with the platform default charset.
    return header == null ? null : new String(header.value());
  }

  private void getNewBatch() {
    consumerReport.startPolling();
    // Empty polls, each with a 100 ms timeout, keep the loop going until a batch with at least one
    // record arrives.
    while (records == null || records.count() == 0) {
      try {
        if (!stopFlagged) {
          records = doPoll();
        } else {
          return;
        }
      } catch (Exception e) {
        logger.warn("Kafka interrupted while polling on  " + label, e);
      }
    }
    // Reached only with a non-empty batch, so the count is at least one.
    consumerReport.numReceived(records.count());
    iterator = records.iterator();
  }

  /**
   * Synchronized with commit so a commitSync from another thread does not overlap a poll on the
   * same consumer.
   */
  private synchronized ConsumerRecords<String, T> doPoll() {
    return consumer.poll(Duration.ofMillis(100));
  }

  public synchronized void commit(Map<TopicPartition, OffsetAndMetadata> commitInfo) {
    consumer.commitSync(commitInfo);
  }

  @Override
  public void closeConsumer() {
    logger.info("Closing Kafka consumer on topic {} ", topic);
    try {
      if (consumer != null) {
        consumer.close(Duration.ofSeconds(CLOSE_TIMEOUT));
      }
    } catch (Exception e) {
      logger.warn("Failed to close consumer for topic {}: {}", topic, e.toString());
    } finally {
      // Runs even if close throws, and nulling the consumer makes a second call skip close.
      consumerReport.unRegister();
      consumer = null;
    }
  }

  private void setupConsumer() {
    consumer.subscribe(Collections.singleton(topic));

    // Iterators that are not initial only subscribe and skip the partition wait.
    if (!initialIterator) {
      return;
    }

    // If the final retry fails, the consumer is closed.
    Failsafe.with(retryPolicy)
      .onFailure(e -> closeConsumer())
      .run(this::waitForPartitionsAndMarkEnd);
  }

  private void waitForPartitionsAndMarkEnd() {
    // The mark-end flag is true only for an initial iterator used by the bridge server.
    KafkaConsumerUtil.waitForPartitionsAndMarkEnd(this.topic, this.consumer, this.initialIterator && this.usedByBridgeServer, WAIT_PARTITIONS_TIME);
  }

}
