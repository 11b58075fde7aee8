/*
 * Presents a Kafka consumer that runs on a bridge server as a local ConsumerIterator, talking to
 * it over one bidirectional gRPC stream. The constructor opens the channel and stream, sends a
 * create request, and blocks until the server answers with an ok message or the timeout passes.
 * RemoteConsumerDataImpl handles every inbound message: heartbeats are ignored, creation receipts
 * go to the request monitor, ok sets the creation flag, and data is de-duplicated by offset and
 * placed in a bounded queue that getNextCall drains. Offsets go to PartitionAcknowledger, which
 * writes acks back through sendAck. Stream errors suspend acks and hand control to
 * GRPCCallRecoveryManager, whose handleRecovery callback opens a new channel and stream, resends
 * the create request and resumes acks.
 */
package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import static com.ixsadex.connectors.client.pubsub.kafka.bridge.BridgeCommUtils.channelFromConfig;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.BridgeSerDesUtils.serializeProperties;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.CONSUMER_ACK_ITEMS_FREQUENCY;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.CONSUMER_ACK_MAX_ACK_PERIOD_MILLIS;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.RECOVERY_MGR_NEVER_QUICK_FAILURE_PROP;

import com.google.protobuf.ByteString;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.ConsumerDuplicationMonitor;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.GRPCCallRecoveryManager;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.PartitionAcknowledger;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.RemoteRequestReceivedMonitor;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.ConsumerIterator;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.BridgeReceiverReport;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.BridgeReceiverStatsRecord;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerReport;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.ConnectorKafkaBridgeServiceGrpc;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.ConnectorKafkaBridgeServiceGrpc.ConnectorKafkaBridgeServiceStub;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.CreateConsumer;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.OffsetInfo;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteConsumerData;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteConsumerReq;

import io.grpc.ManagedChannel;
import io.grpc.stub.StreamObserver;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerProxyIterator<T> implements ConsumerIterator<ApiCall> {
  private static final Logger logger = LoggerFactory.getLogger(ConsumerProxyIterator.class);
  private static final int QUEUE_CAPACITY = 10000;

  /**
   * Bounded buffer between the gRPC callback thread and the caller of getNextCall; when it is
   * full, queueData keeps the callback thread waiting, which holds back further inbound messages.
   */
  ArrayBlockingQueue<ByteString> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
  private final String topic;
  private final Properties consumerProps;
  private final String label;
  private final ConsumerReport consumerReport;
  private final KafkaBridgeProperties kafkaBridgeProperties;

  private StreamObserver<RemoteConsumerReq> remoteControl;

  /**
   * Written by onCompleted on a gRPC thread and read by the polling loops in getNextCall and
   * queueData, so volatile keeps the change visible to them.
   */
  private volatile boolean stopFlagged;
  private ManagedChannel channel;
  /**
   * Three states: null means the server has not answered yet, and true or false is the value of
   * the server's ok message; start() polls until it leaves null.
   */
  private volatile Boolean isRemoteConsumerCreated = null;
  private final PartitionAcknowledger partitionAcknowledger;
  private final ConsumerDuplicationMonitor consumerDuplicationMonitor;
  private final GRPCCallRecoveryManager grpcCallRecoveryManager;

  private RemoteRequestReceivedMonitor remoteRequestReceivedMonitor;

  private final long remoteConsumerCreateTimeout;
  private final BridgeReceiverReport bridgeReceiverReport;

  public ConsumerProxyIterator(KafkaBridgeProperties kafkaBridgeProperties, String topic,
                               Properties consumerProps,
                               String label, ConsumerReport consumerReport) {

    this.topic = topic;
    this.consumerProps = consumerProps;
    this.label = label;
    this.consumerReport = consumerReport;
    this.remoteConsumerCreateTimeout = kafkaBridgeProperties.getRemoteConsumerCreateTimeout();
    this.kafkaBridgeProperties = kafkaBridgeProperties;
    // The acknowledger batches offsets by elapsed time and item count and flushes them through
    // sendAck onto the current stream.
    this.partitionAcknowledger = new PartitionAcknowledger(CONSUMER_ACK_MAX_ACK_PERIOD_MILLIS, CONSUMER_ACK_ITEMS_FREQUENCY, topic, this::sendAck);
    this.consumerDuplicationMonitor = new ConsumerDuplicationMonitor();
    // Boolean.getBoolean reads a JVM system property; when it is true the quick-failure threshold
    // is passed as -1 instead of the configured value.
    boolean noQuickThreshold = Boolean.getBoolean(RECOVERY_MGR_NEVER_QUICK_FAILURE_PROP);
    // handleRecovery is the reconnect callback, and the second callback shuts down whatever
    // channel the field holds at that moment.
    this.grpcCallRecoveryManager = new GRPCCallRecoveryManager(this::handleRecovery, ignored -> this.channel.shutdown(), kafkaBridgeProperties.getgRPCRetryDelay(),
      noQuickThreshold ? -1L : kafkaBridgeProperties.getQuickGRPCFailThreshold(), kafkaBridgeProperties.getMaxGRPCRetries(), topic);
    this.bridgeReceiverReport = new BridgeReceiverStatsRecord(topic);

    // The constructor blocks until the server confirms consumer creation or the timeout passes,
    // and in either failure case releases the stream and channel and throws
    // FailedToCreateConsumerServerException.
    try {
      start();
    } catch (FailedToCreateConsumerServerException e) {
      stop();
      channel.shutdownNow();
      throw e;
    }
  }

  @Override
  public ConsumerRecord<String, ApiCall> getNextRecord() {
    // Only the ApiCall path is supported for remote data.
    throw new RuntimeException("Not implemented for consuming remote data");
  }

  @Override
  public ApiCall getNextCall() {
    ByteString data = null;

    consumerReport.startPolling();

    // Polling in 100 ms slices lets a stop be noticed within about that time; an interrupt is only
    // logged and the wait goes on.
    while (!stopFlagged && data == null) {
      try {
        data = queue.poll(100, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        logger.warn("Interrupted while polling on  " + label, e);
      }
    }

    if (data != null) {
      consumerReport.numReceived(1);
      // Payloads arrive as raw bytes and are deserialized here, on the caller's thread, rather
      // than on the gRPC thread.
      return BridgeSerDesUtils.deSerializeWithKafkaApiDeserializer(topic, data);
    } else {
      // Stopped before any data arrived
      return null;
    }
  }

  @Override
  public void stop() {
    bridgeReceiverReport.unRegister();
    if (remoteRequestReceivedMonitor != null) {
      remoteRequestReceivedMonitor.close();
    }

    // The recovery manager is stopped before the outbound stream is completed and the acknowledger
    // closed.
    grpcCallRecoveryManager.stop();
    remoteControl.onCompleted();
    partitionAcknowledger.close();
  }

  @Override
  public void closeConsumer() {

  }

  private void start() {
    logger.info("Calling createRemoteConsumer for topic {} with properties {}", topic, consumerProps);
    startRemoteProcedure();

    // The first create request uses attempt number 0, and recovery requests carry the manager's
    // attempt number.
    remoteControl.onNext(generateCreateConsumerRequest(0));

    long waitStartTime = System.currentTimeMillis();

    // Busy-waits in 100 ms naps; the timeout is in milliseconds and the message divides it by 1000
    // with integer division, so 30000 reads "30 seconds" and 1500 reads "1 seconds".
    while (isRemoteConsumerCreated == null) {
      if ((System.currentTimeMillis() - waitStartTime) > remoteConsumerCreateTimeout) {
        throw new FailedToCreateConsumerServerException(String.format("Server didn't respond in %s seconds for topic %s label %s",
          remoteConsumerCreateTimeout / 1000, topic, label));
      }

      nap();
    }

    // The server answered but reported failure, which gets the same exception as a timeout.
    if (!isRemoteConsumerCreated) {
      throw new FailedToCreateConsumerServerException(String.format("Failed to create ConsumerServer for topic %s label %s", topic, label));
    }

    logger.info("ConsumerServer created for topic {} label {}", topic, label);
  }

  /**
   * Each call creates a new channel and stream and overwrites both fields, so later writes and
   * sendAck go to the newest stream; the interceptor adds the configured gRPC user and password to
   * calls.
   */
  private void startRemoteProcedure() {
    channel = channelFromConfig(kafkaBridgeProperties);
    ConnectorKafkaBridgeServiceStub bridgeStub = ConnectorKafkaBridgeServiceGrpc.newStub(channel).withInterceptors(new BridgeCredentialsInspector(kafkaBridgeProperties.getGrpcFusionUser(),
      kafkaBridgeProperties.getGrpcFusionPassword()));
    remoteControl = bridgeStub.createRemoteConsumer(new RemoteConsumerDataImpl());
  }

  private RemoteConsumerReq generateCreateConsumerRequest(int attemptNum) {
    CreateConsumer createConsumer = CreateConsumer.newBuilder().setTopicName(topic)
      .setProperties(serializeProperties(consumerProps))
      .setLabel(label)
      .setCreationNumber(attemptNum)
      .build();
    return RemoteConsumerReq.newBuilder().setCreate(createConsumer).build();
  }

  /**
   * Invoked by PartitionAcknowledger; it writes on whichever stream remoteControl holds at that
   * moment.
   */
  private void sendAck(OffsetInfo offsetInfo) {
    remoteControl.onNext(RemoteConsumerReq.newBuilder().setAck(offsetInfo).build());
    bridgeReceiverReport.sentAcknowledgement();
  }

  private void handleRecovery(Integer attemptNum) {
    // The new stream must exist before the create request is written to it further down.
    startRemoteProcedure();
    if (remoteRequestReceivedMonitor != null) {
      remoteRequestReceivedMonitor.close();
    }

    // The monitor tracks this attempt number and gets handleError as its failure callback; any
    // earlier monitor is closed first so only one is active.
    remoteRequestReceivedMonitor = new RemoteRequestReceivedMonitor(this::handleError, attemptNum, String.format("Remote %s Consumer", topic));

    remoteControl.onNext(generateCreateConsumerRequest(attemptNum));
    // Acks suspended in handleError resume only after the create request has gone out on the new
    // stream.
    partitionAcknowledger.resumeAcks();
    bridgeReceiverReport.recovered();
  }

  private static void nap() {
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      // An interrupt ends the nap early, and the wait loop in start() simply checks again.
      logger.warn("Wait interrupted", e);
    }
  }

  private class RemoteConsumerDataImpl implements StreamObserver<RemoteConsumerData> {

    @Override
    public void onNext(RemoteConsumerData data) {
      // Heartbeat, creation receipt and ok messages return early; only data messages reach the
      // duplicate check and the acknowledger below.
      if (data.hasHeartbeat()) {
        logger.debug("Got a heartbeat message for topic {} ", topic);
        return;
      } else if (data.hasCreationNumberRequestReceived()) {
        // Let the remote consumer creation monitor know that the bridge server
        // has received the remote consumer creation request
        // so that it doesn't bother trying to request again
        int attemptNum = data.getCreationNumberRequestReceived();
        logger.info("Server received remote consumer creation request {} for topic {}", attemptNum, topic);

        if (remoteRequestReceivedMonitor != null) {
          remoteRequestReceivedMonitor.serverReceivedRequest(attemptNum);
          // Clearing the field means a later receipt for the same attempt is ignored.
          remoteRequestReceivedMonitor = null;
        }

        return;
      } else if (data.hasOk()) {
        logger.info("Got remote consumer creation ok message for topic {}", topic);

        isRemoteConsumerCreated = data.getOk();
        return;

      } else if (consumerDuplicationMonitor.isNotDuplicate(data.getData().getOffset())) {
        bridgeReceiverReport.received();
        queueData(data);
      }

      // Acknowledge the data even if it was a duplicate

      partitionAcknowledger.received(data.getData().getOffset());

    }

    /**
     * Retries in 100 ms offers until space frees up or stopFlagged is set; an interrupt ends the
     * attempt and is logged.
     */
    private void queueData(RemoteConsumerData data) {
      try {
        boolean inserted = false;
        while (!stopFlagged && !inserted) {
          inserted = queue.offer(data.getData().getData(), 100, TimeUnit.MILLISECONDS);
        }
      } catch (InterruptedException e) {
        // Exit gracefully
        logger.warn("Interrupted", e);
      }
    }

    @Override
    public void onError(Throwable t) {
      // Stream failures take the same path as a failure reported by the request monitor.
      handleError(t);
    }

    @Override
    public void onCompleted() {
      logger.info("onCompleted called for topic {}", topic);
      // The server ended the stream, so both polling loops are released and the channel is shut
      // down.
      stopFlagged = true;
      channel.shutdown();
    }
  }

  private void handleError(Throwable t) {
    // Acks are suspended before recovery starts and resumed by handleRecovery, so none are sent
    // between a failure and the new create request.
    partitionAcknowledger.suspendAcks();
    logger.error("onError called for topic" + topic, t);
    grpcCallRecoveryManager.rpcFailed();
  }
}
