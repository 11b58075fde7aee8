package com.ixsadex.stubs.server;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.ConnectorKafkaBridgeService;
import com.ixsadex.test.KafkaTestBroker;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.net.InetSocketAddress;

import kafka.server.KafkaRaftServer;

/**
 * Stands in for the server side of a remote connector host: the server's Kafka cluster (one
 * in-process KRaft broker, fresh storage each start) and its Kafka bridge endpoint (the module's
 * own bridge service over plain-text gRPC), both on 127.0.0.1. Runs until killed.
 *
 * Arguments: [kafka port (9092)] [bridge port (8771)] [controller port (9093)].
 */
public class ConnectorServer {

  public static void main(String[] args) throws Exception {
    int kafkaPort = args.length > 0 ? Integer.parseInt(args[0]) : 9092;
    int bridgePort = args.length > 1 ? Integer.parseInt(args[1]) : 8771;
    int controllerPort = args.length > 2 ? Integer.parseInt(args[2]) : 9093;

    KafkaRaftServer kafka = KafkaTestBroker.start(kafkaPort, controllerPort);

    KafkaProperties kafkaProperties = new KafkaProperties();
    kafkaProperties.setBootstrapServers("127.0.0.1:" + kafkaPort);
    Server bridge = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", bridgePort))
      .addService(new ConnectorKafkaBridgeService(new KafkaComponent<>(kafkaProperties)))
      .build().start();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      bridge.shutdownNow();
      kafka.shutdown();
    }));
    System.out.println("Kafka on 127.0.0.1:" + kafkaPort + ", Kafka bridge on 127.0.0.1:" + bridgePort);
    bridge.awaitTermination();
  }
}
