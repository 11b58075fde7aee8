package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import com.ixsadex.cloud.messaging.kafka.KafkaClientProperties;
import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.ConsumerIterator;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.ConsumerIteratorFactory;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.KafkaSinkProducer;
import com.ixsadex.connectors.client.pubsub.kafka.serdes.ApiCallDeserializer;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerStatsRecord;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a bridge end to end: test items are written to a test topic through a remote producer
 * and must all come back through a remote consumer of that topic in time.
 */
public class TestBridgeCommunication {
  private static final Logger logger = LoggerFactory.getLogger(TestBridgeCommunication.class);
  private static final String TEST_TOPIC = KafkaClientProperties.addNamespace("connectors.bridge-test");
  private final KafkaBridgeProperties bridgeProperties;

  public TestBridgeCommunication(KafkaBridgeProperties bridgeProperties) {
    this.bridgeProperties = bridgeProperties;
  }

  public boolean testCommunication() {
    String runId = UUID.randomUUID().toString();
    KafkaProperties config = new KafkaProperties();
    // The bridge server puts in its own bootstrap servers.
    config.setBootstrapServers("bridge");
    config.createKafkaBridgeProperties(bridgeProperties);
    KafkaComponent<KafkaProperties> kafkaComponent = new KafkaComponent<>(config);
    int items = bridgeProperties.getTestNumStreamItems();
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    ConsumerIterator<ApiCall> consumer = null;
    KafkaSinkProducer<byte[]> producer = null;
    AtomicBoolean stopped = new AtomicBoolean();
    try {
      Properties consumerProps = config.createConsumerProperties();
      consumerProps.put(ConsumerConfig.GROUP_ID_CONFIG, "bridge-test-" + runId);
      consumerProps.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
      consumerProps.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ApiCallDeserializer.class.getName());
      consumerProps.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, false);
      consumerProps.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "latest");
      consumer = new ConsumerIteratorFactory(kafkaComponent).createIterator(TEST_TOPIC, consumerProps, "bridge-test", new ConsumerStatsRecord("bridge-test-" + runId));

      Properties producerProps = config.createProducerProperties();
      producerProps.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
      producerProps.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, ByteArraySerializer.class.getName());
      producer = new KafkaSinkProducer<>(kafkaComponent, TEST_TOPIC, producerProps);

      KafkaSinkProducer<byte[]> sender = producer;
      executor.execute(() -> {
        for (int i = 0; i < items && !stopped.get(); i++) {
          sender.getSink().tryEmitNext(ApiCall.newBuilder().setId(runId + "-" + i).build().toByteArray());
          sleep(bridgeProperties.getTestDelayBetweenStreamItems());
        }
      });
      ConsumerIterator<ApiCall> reader = consumer;
      executor.schedule(() -> stopOnce(reader, stopped), items * bridgeProperties.getTestDelayBetweenStreamItems()
        + bridgeProperties.getTestWaitForResponsesTimeout(), TimeUnit.MILLISECONDS);

      int received = 0;
      ApiCall call;
      while (received < items && (call = consumer.getNextCall()) != null) {
        if (call.getId().startsWith(runId)) {
          received++;
        }
      }
      logger.info("Bridge communication test received {} of {} items", received, items);
      return received == items;
    } catch (Exception e) {
      logger.error("Bridge communication test failed", e);
      return false;
    } finally {
      if (consumer != null) {
        stopOnce(consumer, stopped);
      }
      if (producer != null) {
        producer.stop();
      }
      executor.shutdownNow();
    }
  }

  private static void stopOnce(ConsumerIterator<ApiCall> consumer, AtomicBoolean stopped) {
    if (stopped.compareAndSet(false, true)) {
      consumer.stop();
    }
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
