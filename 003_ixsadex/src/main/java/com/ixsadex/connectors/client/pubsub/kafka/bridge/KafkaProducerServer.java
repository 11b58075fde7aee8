/*
 * Bridges a bidirectional gRPC stream to a Kafka producer: start() records the client's response
 * stream and returns an observer that handles each incoming request. A create request must come
 * first; it resets the topic, acknowledger, stats report and producer, and is answered twice, once
 * on receipt and once with ok=true after the producer exists. Each data request is written to
 * Kafka synchronously before its sequence number reaches the acknowledger, which sends
 * acknowledgements back through sendAck. Any failure while handling a request, a client error or
 * stream completion all end in close().
 */
package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.CONSUMER_ACK_ITEMS_FREQUENCY;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.CONSUMER_ACK_MAX_ACK_PERIOD_MILLIS;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.PRODUCER_UNIQUE_ID_HEADER_KEY;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.Acknowledger;
import com.ixsadex.connectors.client.pubsub.kafka.util.KafkaAdminUtil;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.BridgeReceiverReport;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.BridgeReceiverStatsRecord;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos;

import io.grpc.stub.StreamObserver;

import java.time.Duration;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaProducerServer {
  private static final String BOOT_SERVER_PROP = "bootstrap.servers";
  private static final int CLOSE_TIMEOUT = 30; // seconds to wait for the close of the Kafka Producer
  private static final Logger logger = LoggerFactory.getLogger(KafkaProducerServer.class);

  /**
   * Null until the first create request; data requests before then fail and are routed to the
   * error path.
   */
  private Producer<String, byte[]> producer;
  private String topic;
  private Properties producerProperties;
  private Acknowledger<Long> acknowledger;
  /**
   * Response stream to the client, set by start() and shared by the request observer and sendAck.
   */
  private StreamObserver<KafkaBridgeProtos.RemoteProducerResult> createResult;
  private final KafkaComponent<KafkaProperties> kafkaComponent;
  /**
   * Named from the topic and creation number, so each create gets its own stats record.
   */
  private BridgeReceiverReport bridgeReceiverReport;

  public KafkaProducerServer(KafkaComponent<KafkaProperties> kafkaComponent) {
    this.kafkaComponent = kafkaComponent;
  }

  /**
   * Callback handed to the Acknowledger; sends the acknowledged sequence number to the client and
   * counts it in the report.
   */
  private void sendAck(Long sequenceId) {
    createResult.onNext(KafkaBridgeProtos.RemoteProducerResult.newBuilder().setSendBufferSeqAck(sequenceId).build());
    bridgeReceiverReport.sentAcknowledgement();
  }

  public StreamObserver<KafkaBridgeProtos.RemoteProducerReq> start(
      StreamObserver<KafkaBridgeProtos.RemoteProducerResult> createResult) {

    this.createResult = createResult;

    return new StreamObserver<KafkaBridgeProtos.RemoteProducerReq>() {

      @Override
      public void onNext(KafkaBridgeProtos.RemoteProducerReq remoteProducerReq) {
        try {
          if (remoteProducerReq.hasHeartbeat()) {
            logger.debug("Got a heartbeat message");
          } else if (remoteProducerReq.hasCreate()) {
            int creationNum = remoteProducerReq.getCreate().getCreationNumber();
            // For example, creationNum 0 gives "Initial remote producer request" and 3 gives
            // "Remote producer recovery attempt 3".
            String creationMsg = (creationNum == 0) ? "Initial remote producer request" : ("Remote producer recovery attempt "+creationNum);

            topic = remoteProducerReq.getCreate().getTopicName();
            // Built with the consumer-side constants (10000 ms period, 200 items), with sendAck as
            // the callback that emits acknowledgements.
            acknowledger = new Acknowledger<>(CONSUMER_ACK_MAX_ACK_PERIOD_MILLIS, CONSUMER_ACK_ITEMS_FREQUENCY, KafkaProducerServer.this::sendAck, topic);
            // Topic "orders" with creation number 2 gives the record name "orders-2".
            bridgeReceiverReport = new BridgeReceiverStatsRecord(topic+"-"+creationNum);
            logger.info("Got {} for topic {}", creationMsg, topic);
            // Receipt is confirmed before topic creation and producer setup, so the client learns
            // the request arrived even if those later steps throw.
            createResult.onNext(KafkaBridgeProtos.RemoteProducerResult.newBuilder().setCreationNumberRequestReceived(creationNum).build());
            // make sure we've created the Kafka topic
            KafkaAdminUtil.createTopic(topic, kafkaComponent);

            // de-serialize the creation request to get the Kafka producer configuration values
            producerProperties = BridgeSerDesUtils.deSerializeProperties(remoteProducerReq.getCreate().getProperties());

            // add-in bootstrap servers for the Kafka cluster to use for this producer
            producerProperties.setProperty(BOOT_SERVER_PROP,
                kafkaComponent.getConfig().createProducerProperties().getProperty(BOOT_SERVER_PROP));

            // create an actual Kafka producer using the Kafka properties
            producer = new KafkaProducer<>(producerProperties);
            // The logged properties now include the bootstrap servers taken from the Kafka
            // component's producer configuration, not from the client.
            logger.info("Created a producer for topic {} with properties {}", topic, producerProperties);
            // and confirm it to the client
            createResult.onNext(KafkaBridgeProtos.RemoteProducerResult.newBuilder().setOk(true).build());
          } else if (remoteProducerReq.hasData()) {
            // A data message sent before any create finds this report null; the exception is
            // caught below and ends the stream.
            bridgeReceiverReport.received();
            // The guard keeps toByteArray from copying the payload just to log its length when
            // debug logging is off.
            if (logger.isDebugEnabled())
              logger.debug("Sending {} bytes sequence number {}", remoteProducerReq.getData().getData().toByteArray().length,
              remoteProducerReq.getData().getSendBufferSequenceNum());
            // The record carries no key, so the producer's partitioner picks the partition.
            ProducerRecord<String, byte[]> record = new ProducerRecord<String, byte[]>(topic, remoteProducerReq.getData().getData().toByteArray());
            record.headers().add(PRODUCER_UNIQUE_ID_HEADER_KEY, remoteProducerReq.getData().getBridgeUniqueId().getBytes());
            // get() blocks until Kafka confirms the write, so only sequence numbers that were
            // written reach the acknowledger; a send failure surfaces here and goes to the catch
            // block.
            producer.send(record).get();
            acknowledger.received(remoteProducerReq.getData().getSendBufferSequenceNum());
          } else {
            // A request with neither heartbeat, create nor data lands here and takes the error
            // path.
            throw new RuntimeException(String.format("Got bad message %s", remoteProducerReq));
          }
        } catch(Throwable t) {
          // The error goes back to the client before local resources are released.
          createResult.onError(t);
          logger.error("Failed to send Kafka message", t);
          close();
        }
      }

      @Override
      public void onError(Throwable t) {
        // The client's stream has already failed, so nothing is sent back; only local resources
        // are released.
        logger.error("Got error from client for topic" + topic, t);
        close();

      }

      @Override
      public void onCompleted() {
        // The producer and acknowledger close before the client's stream is completed.
        close();
        createResult.onCompleted();
      }
    };
  }

  private void close() {
    logger.info("Closing producer on topic {} ", topic);
    if (bridgeReceiverReport != null)
      bridgeReceiverReport.unRegister();


    // Exceptions are logged as warnings and not rethrown, so close() can run from the stream
    // callbacks without throwing.
    try {
        if (producer != null) {
          // Waits up to CLOSE_TIMEOUT (30) seconds for pending sends to finish.
          producer.close(Duration.ofSeconds(CLOSE_TIMEOUT));
        }

        if (acknowledger != null) {
          acknowledger.close();
        }
    } catch(Exception e) {
      logger.warn("Failed to close producer for topic " + topic, e);
    }
  }
}
