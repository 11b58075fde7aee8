/*
 * Bridges a pull-based consumer iterator to a Reactor Flux. getFlux creates a unicast sink
 * buffered by a 1000-element queue and, the first time only, submits this Runnable to a
 * single-thread executor. That thread loops, taking values from the iterator and pushing them into
 * the sink, and retries a rejected push every 100 ms until it succeeds or a stop is flagged.
 * stop() flags the iterator and the loop, waits for the thread to finish, then closes the consumer
 * and shuts the executor down; a flux that terminates or is cancelled invalidates the cache
 * handler, if one is set.
 */
package com.ixsadex.connectors.client.pubsub.kafka.reactor;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaCacheHandler;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerReport;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerStatsRecord;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.SignalType;
import reactor.core.publisher.Sinks;

/**
 * Reactive consumer for Kafka topic subscription. Each KafkaFluxConsumer
 * object holds an iterator that polls a Kafka topic on a background thread.
 *
 */
public class KafkaFluxConsumer<T> implements Runnable {

  private static final Logger logger = LoggerFactory.getLogger(KafkaFluxConsumer.class);
  private static final long RETRY_EMIT_FREQUENCY = 100L;
  private final String topic;
  /**
   * Volatile because stop() writes it while the executor thread reads it.
   */
  private volatile boolean stopFlagged = false;
  private final String label;

  /**
   * Replaced on each getFlux call; the running loop emits into whichever sink is current.
   */
  private Sinks.Many<T> sink = null;
  private Future<?> consumerRunner = null;
  /**
   * A single thread keeps at most one run loop per instance.
   */
  private final ExecutorService consumerExecutor = Executors.newSingleThreadExecutor();

  private final ConsumerIterator<T> consumerIterator;
  private KafkaCacheHandler<?> cacheHandler;

  private final ConsumerReport consumerReport;


  public KafkaFluxConsumer(KafkaComponent<KafkaProperties> kafkaComponent, String topic, Properties props, String label) {
    logger.info("Creating consumer for topic {} ", topic);
    this.topic = topic;
    this.label = label;
    consumerReport = new ConsumerStatsRecord(topic);
    consumerIterator = new ConsumerIteratorFactory(kafkaComponent)
      .createIterator(topic, props, label, consumerReport);
  }


  public void setCacheHandler(KafkaCacheHandler<?> cacheHandler) {
    this.cacheHandler = cacheHandler;
  }

  @Override
  public void run() {
    while (!stopFlagged) {
      // A stopped iterator yields null, which emit skips.
      emit(consumerIterator.getNextCall());
    }
  }

  private void emit(T data) {
    logger.trace("consumer emitting {} on topic {}", data, topic);
    Sinks.EmitResult result;
    // Counted as an attempt even when the data is null and nothing is emitted.
    consumerReport.startEmittingAttempt();
    if (data == null) {
      return;
    }
    // A rejected push, for example when the 1000-element buffer is full, is retried after a 100 ms
    // pause.
    do {
      result = sink.tryEmitNext(data);
      if (result.isFailure()) {
        nap();
      }
    }
    while (!stopFlagged && result.isFailure());
    logger.trace("emitted {} on topic {} ", data, topic);
    consumerReport.emitted();
  }

  public String getTopic() {
    return topic;
  }

  public Flux<T> getFlux() {
    // The unsafe spec drops concurrent-emit checks; only the runner thread calls tryEmitNext, and
    // a unicast sink accepts a single subscriber.
    sink = Sinks.unsafe().many()
                        .unicast()
                        .onBackpressureBuffer(new ArrayBlockingQueue<>(1000));

    // The loop is started once; later calls only swap in a new sink.
    if (consumerRunner == null) {
      logger.debug("Starting consumer receive thread for topic {} ", topic);
      consumerRunner = consumerExecutor.submit(this);
    }
    logger.debug("Returning the sink as a consumer flux for topic {} ", topic);
    // Errors are logged and the stream continues; doFinally invalidates the cache on completion,
    // error or cancellation.
    return sink.asFlux().log(label, Level.FINE, true, new SignalType[0])
      .onErrorContinue((e, i) -> logger.warn("Error while receiving message from Kafka consumer on topic " + topic, e))
      .doFinally(__ -> invalidateCache());
  }

  private void invalidateCache() {
    if (cacheHandler != null) {
      cacheHandler.invalidate();
    }
  }

  public void stop() {
    logger.info("Stopping consumer flux on topic {} ", topic);
    // The iterator is stopped first so a blocked getNextCall returns null and the loop can see
    // stopFlagged.
    consumerIterator.stop();
    stopFlagged = true;
    try {
      // Waits for the loop to exit before closing, so close does not run during a poll.
      consumerRunner.get();
    } catch (Exception e) {
      logger.warn(String.format("Consumer thread on topic %s was interrupted", topic), e);
    }
    consumerIterator.closeConsumer();
    consumerExecutor.shutdown();
  }

  private void nap() {
    try {
      // Fixed pause between emit retries.
      Thread.sleep(RETRY_EMIT_FREQUENCY);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
