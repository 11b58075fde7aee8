package com.ixsadex.stubs.server;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.ConnectorKafkaBridgeService;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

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

    File logDir = Files.createTempDirectory("connector-server-kafka").toFile();
    Properties props = new Properties();
    props.put("process.roles", "broker,controller");
    props.put("node.id", "1");
    props.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
    props.put("listeners", "PLAINTEXT://127.0.0.1:" + kafkaPort + ",CONTROLLER://127.0.0.1:" + controllerPort);
    props.put("advertised.listeners", "PLAINTEXT://127.0.0.1:" + kafkaPort);
    props.put("controller.listener.names", "CONTROLLER");
    props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
    props.put("log.dirs", logDir.getAbsolutePath());
    props.put("offsets.topic.replication.factor", "1");
    props.put("transaction.state.log.replication.factor", "1");
    props.put("transaction.state.log.min.isr", "1");
    props.put("group.initial.rebalance.delay.ms", "0");
    File config = new File(logDir, "server.properties");
    try (FileWriter writer = new FileWriter(config)) {
      props.store(writer, null);
    }
    StorageTool.execute(new String[]{"format", "-t", Uuid.randomUuid().toString(), "-c", config.getAbsolutePath()},
      new PrintStream(OutputStream.nullOutputStream()));
    KafkaRaftServer kafka = new KafkaRaftServer(new KafkaConfig(props), Time.SYSTEM);
    kafka.startup();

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
