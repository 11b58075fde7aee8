package com.ixsadex.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Time;

/**
 * One in-process KRaft Kafka broker (broker and controller) on 127.0.0.1 with ephemeral ports,
 * started on first use and shared by all tests of the JVM.
 */
public final class KafkaTestBroker {
  private static String bootstrapServers;

  public static synchronized String bootstrapServers() {
    if (bootstrapServers == null) {
      try {
        bootstrapServers = start();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return bootstrapServers;
  }

  private static String start() throws IOException {
    int brokerPort = freePort();
    KafkaRaftServer server = start(brokerPort, freePort());
    Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
    return "127.0.0.1:" + brokerPort;
  }

  /** Formats fresh storage and starts a KRaft broker and controller on 127.0.0.1 at these ports. */
  public static KafkaRaftServer start(int brokerPort, int controllerPort) throws IOException {
    File logDir = Files.createTempDirectory("kafka-test").toFile();
    Properties props = new Properties();
    props.put("process.roles", "broker,controller");
    props.put("node.id", "1");
    props.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
    props.put("listeners", "PLAINTEXT://127.0.0.1:" + brokerPort + ",CONTROLLER://127.0.0.1:" + controllerPort);
    props.put("advertised.listeners", "PLAINTEXT://127.0.0.1:" + brokerPort);
    props.put("controller.listener.names", "CONTROLLER");
    props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
    props.put("log.dirs", logDir.getAbsolutePath());
    props.put("offsets.topic.replication.factor", "1");
    props.put("offsets.topic.num.partitions", "1");
    props.put("transaction.state.log.replication.factor", "1");
    props.put("transaction.state.log.min.isr", "1");
    props.put("group.initial.rebalance.delay.ms", "0");
    props.put("num.partitions", "1");
    File config = new File(logDir, "server.properties");
    try (FileWriter writer = new FileWriter(config)) {
      props.store(writer, null);
    }
    StorageTool.execute(new String[]{"format", "-t", Uuid.randomUuid().toString(), "-c", config.getAbsolutePath()},
      new PrintStream(OutputStream.nullOutputStream()));
    KafkaRaftServer server = new KafkaRaftServer(new KafkaConfig(props), Time.SYSTEM);
    server.startup();
    return server;
  }

  /** Writes a record (value, then header key/value pairs) and waits until it is stored. */
  public static void send(String topic, byte[] value, String... headers) throws Exception {
    Properties props = new Properties();
    props.put("bootstrap.servers", bootstrapServers());
    try (KafkaProducer<String, byte[]> producer = new KafkaProducer<>(props, new StringSerializer(), new ByteArraySerializer())) {
      ProducerRecord<String, byte[]> record = new ProducerRecord<>(topic, value);
      for (int i = 0; i < headers.length; i += 2) {
        record.headers().add(headers[i], headers[i + 1].getBytes(StandardCharsets.UTF_8));
      }
      producer.send(record).get();
    }
  }

  /** Reads a topic from its start until n records came or 20 s passed. */
  public static List<ConsumerRecord<String, byte[]>> read(String topic, int n) {
    Properties props = new Properties();
    props.put("bootstrap.servers", bootstrapServers());
    props.put("group.id", "reader-" + Uuid.randomUuid());
    props.put("auto.offset.reset", "earliest");
    List<ConsumerRecord<String, byte[]>> records = new ArrayList<>();
    try (KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new ByteArrayDeserializer())) {
      consumer.subscribe(Collections.singleton(topic));
      long deadline = System.currentTimeMillis() + 20000;
      while (records.size() < n && System.currentTimeMillis() < deadline) {
        consumer.poll(Duration.ofMillis(200)).forEach(records::add);
      }
    }
    return records;
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }
}
