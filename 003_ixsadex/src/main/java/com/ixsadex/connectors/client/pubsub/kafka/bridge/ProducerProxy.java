package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import static com.ixsadex.connectors.client.pubsub.kafka.bridge.BridgeCommUtils.channelFromConfig;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.BridgeSerDesUtils.serializeProperties;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.SEND_BUFFER_DEFAULT_SIZE;

import com.google.protobuf.ByteString;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.ConnectorKafkaBridgeServiceGrpc;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.CreateProducer;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.ProducerData;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteProducerReq;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteProducerResult;

import io.grpc.ManagedChannel;
import io.grpc.stub.StreamObserver;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client end of a remote producer: items are serialized here and written to Kafka by the bridge
 * server, each with a sequence number and a unique id. At most SEND_BUFFER_DEFAULT_SIZE items are
 * in flight: send waits until the server acknowledges their sequence numbers.
 */
public class ProducerProxy<T> {
  private static final Logger logger = LoggerFactory.getLogger(ProducerProxy.class);
  private static final long CLOSE_TIMEOUT_MILLIS = 30000L;
  private final KafkaBridgeProperties kafkaBridgeProperties;
  private final String topic;
  private final Properties remoteProps = new Properties();
  private final Serializer<T> serializer;
  private final CountDownLatch completed = new CountDownLatch(1);
  private final ManagedChannel channel;
  private final StreamObserver<RemoteProducerReq> remote;
  private long nextSequence;
  private long acknowledged = -1;
  private volatile Boolean created;

  @SuppressWarnings("unchecked")
  public ProducerProxy(KafkaBridgeProperties kafkaBridgeProperties, String topic, Properties props) {
    this.kafkaBridgeProperties = kafkaBridgeProperties;
    this.topic = topic;
    this.serializer = new ProducerConfig(props).getConfiguredInstance(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, Serializer.class);
    remoteProps.putAll(props);
    remoteProps.remove(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG);
    remoteProps.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
    remoteProps.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, ByteArraySerializer.class.getName());
    channel = channelFromConfig(kafkaBridgeProperties);
    remote = ConnectorKafkaBridgeServiceGrpc.newStub(channel)
      .withInterceptors(new BridgeCredentialsInspector(kafkaBridgeProperties.getGrpcFusionUser(), kafkaBridgeProperties.getGrpcFusionPassword()))
      .createRemoteProducer(new Results());
    remote.onNext(RemoteProducerReq.newBuilder().setCreate(CreateProducer.newBuilder().setTopicName(topic)
      .setProperties(serializeProperties(remoteProps)).setLabel(topic).setCreationNumber(0)).build());
    long waitUntil = System.currentTimeMillis() + kafkaBridgeProperties.getRemoteConsumerCreateTimeout();
    while (created == null && System.currentTimeMillis() < waitUntil) {
      nap();
    }
    if (created == null || !created) {
      channel.shutdownNow();
      throw new IllegalStateException("Failed to create the remote producer for topic " + topic);
    }
  }

  public synchronized void send(T item) {
    while (nextSequence - acknowledged > SEND_BUFFER_DEFAULT_SIZE && completed.getCount() > 0) {
      try {
        wait(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
    ProducerData data = ProducerData.newBuilder().setData(ByteString.copyFrom(serializer.serialize(topic, item)))
      .setSendBufferSequenceNum(nextSequence++).setBridgeUniqueId(UUID.randomUUID().toString()).build();
    remote.onNext(RemoteProducerReq.newBuilder().setData(data).build());
  }

  private synchronized void acknowledged(long sequence) {
    acknowledged = Math.max(acknowledged, sequence);
    notifyAll();
  }

  /**
   * Half-closes the stream and waits until the server has flushed and closed its producer.
   */
  public void close() {
    synchronized (this) {
      remote.onCompleted();
    }
    try {
      completed.await(CLOSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    channel.shutdown();
  }

  private static void nap() {
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private class Results implements StreamObserver<RemoteProducerResult> {
    @Override
    public void onNext(RemoteProducerResult result) {
      if (result.hasOk()) {
        created = result.getOk();
      } else if (result.hasSendBufferSeqAck()) {
        acknowledged(result.getSendBufferSeqAck());
      }
    }

    @Override
    public void onError(Throwable t) {
      logger.warn("Remote producer stream for topic {} failed: {}", topic, t.toString());
      completed.countDown();
    }

    @Override
    public void onCompleted() {
      completed.countDown();
    }
  }
}
