package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.ConsumerLocalIterator;
import com.ixsadex.connectors.client.pubsub.kafka.util.KafkaAdminUtil;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerStatsRecord;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.ConnectorKafkaBridgeServiceGrpc;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.ConsumerRecordData;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.CreateConsumer;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.OffsetInfo;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteConsumerData;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteConsumerReq;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteProducerReq;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteProducerResult;

import com.google.protobuf.ByteString;

import io.grpc.stub.StreamObserver;

import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server end of the bridge, run next to the Kafka cluster: each remote producer stream is served by
 * a KafkaProducerServer, each remote consumer stream by a Kafka consumer of the requested topic
 * whose records are streamed back and committed as the client acknowledges them.
 */
public class ConnectorKafkaBridgeService extends ConnectorKafkaBridgeServiceGrpc.ConnectorKafkaBridgeServiceImplBase {
  private static final Logger logger = LoggerFactory.getLogger(ConnectorKafkaBridgeService.class);
  private final KafkaComponent<KafkaProperties> kafkaComponent;

  public ConnectorKafkaBridgeService(KafkaComponent<KafkaProperties> kafkaComponent) {
    this.kafkaComponent = kafkaComponent;
  }

  @Override
  public StreamObserver<RemoteProducerReq> createRemoteProducer(StreamObserver<RemoteProducerResult> responseObserver) {
    return new KafkaProducerServer(kafkaComponent).start(responseObserver);
  }

  @Override
  public StreamObserver<RemoteConsumerReq> createRemoteConsumer(StreamObserver<RemoteConsumerData> responseObserver) {
    return new RemoteConsumer(responseObserver);
  }

  private class RemoteConsumer implements StreamObserver<RemoteConsumerReq> {
    private final StreamObserver<RemoteConsumerData> client;
    private volatile ConsumerLocalIterator<byte[]> iterator;
    private String topic;
    private boolean closed;

    RemoteConsumer(StreamObserver<RemoteConsumerData> client) {
      this.client = client;
    }

    @Override
    public void onNext(RemoteConsumerReq req) {
      if (req.hasCreate()) {
        CreateConsumer create = req.getCreate();
        topic = create.getTopicName();
        logger.info("Remote consumer request {} for topic {}", create.getCreationNumber(), topic);
        send(RemoteConsumerData.newBuilder().setCreationNumberRequestReceived(create.getCreationNumber()).build());
        Properties props = BridgeSerDesUtils.deSerializeProperties(create.getProperties());
        props.setProperty(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG,
          kafkaComponent.getConfig().createConsumerProperties().getProperty(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG));
        props.setProperty(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        props.setProperty(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class.getName());
        new Thread(() -> consume(props, create), "bridge-consumer-" + topic).start();
      } else if (req.hasAck()) {
        OffsetInfo ack = req.getAck();
        ConsumerLocalIterator<byte[]> it = iterator;
        if (it != null) {
          it.commit(Collections.singletonMap(new TopicPartition(topic, ack.getPartition()), new OffsetAndMetadata(ack.getOffset() + 1)));
        }
      }
    }

    /**
     * The first creation request marks the topic's end for the group; a recovery resumes from the
     * offsets the client acknowledged.
     */
    private void consume(Properties props, CreateConsumer create) {
      ConsumerLocalIterator<byte[]> it;
      try {
        KafkaAdminUtil.createTopic(topic, kafkaComponent);
        it = new ConsumerLocalIterator<>(new KafkaConsumer<>(props), topic, create.getLabel(),
          new ConsumerStatsRecord("bridge-" + topic + "-" + create.getCreationNumber()), create.getCreationNumber() == 0, true);
      } catch (Exception e) {
        logger.error("Failed to create the remote consumer for topic " + topic, e);
        send(RemoteConsumerData.newBuilder().setOk(false).build());
        return;
      }
      synchronized (this) {
        // The stream may have ended while the consumer was being set up.
        if (closed) {
          it.stop();
        }
        iterator = it;
      }
      send(RemoteConsumerData.newBuilder().setOk(true).build());
      ConsumerRecord<String, byte[]> record;
      while ((record = it.getNextRecord()) != null) {
        send(RemoteConsumerData.newBuilder().setData(ConsumerRecordData.newBuilder()
          .setOffset(OffsetInfo.newBuilder().setPartition(record.partition()).setOffset(record.offset()))
          .setData(ByteString.copyFrom(record.value()))).build());
      }
      it.closeConsumer();
    }

    private synchronized void send(RemoteConsumerData data) {
      if (!closed) {
        client.onNext(data);
      }
    }

    private synchronized void close(boolean complete) {
      if (iterator != null) {
        iterator.stop();
      }
      if (!closed && complete) {
        client.onCompleted();
      }
      closed = true;
    }

    @Override
    public void onError(Throwable t) {
      logger.info("Remote consumer stream for topic {} failed: {}", topic, t.toString());
      close(false);
    }

    @Override
    public void onCompleted() {
      close(true);
    }
  }
}
