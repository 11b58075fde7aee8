package com.ixsadex.connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.ConnectorKafkaBridgeService;
import com.ixsadex.connectors.plugin.api.Connector;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.PluginCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.Request;
import com.ixsadex.test.KafkaTestBroker;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.Test;

public class ConnectorPluginStandaloneAppTest {
  private final Path dir = Files.createTempDirectory("standalone");

  public ConnectorPluginStandaloneAppTest() throws Exception {
  }

  /** Starts the app in its own JVM (it halts or exits it), its output in a file. */
  private Process start(String config, String... options) throws Exception {
    Path yaml = Files.write(dir.resolve("config.yaml"), config.getBytes(StandardCharsets.UTF_8));
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
    Collections.addAll(command, options);
    Collections.addAll(command, ConnectorPluginStandaloneApp.class.getName(), yaml.toString(), "--logging.level.com.ixsadex=INFO");
    return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
  }

  private String output() throws Exception {
    return new String(Files.readAllBytes(dir.resolve("out.log")), StandardCharsets.UTF_8);
  }

  private int run(String config, String... options) throws Exception {
    Process process = start(config, options);
    assertTrue(process.waitFor(90, TimeUnit.SECONDS));
    return process.exitValue();
  }

  /** Proxy settings with the password encrypted for the key of user and bridge target. */
  private static String proxy(String bridge) throws Exception {
    return "proxy: {url: 'http://127.0.0.1:1', user: admin, password: '" + EncryptionUtility.encrypt("secret", "admin" + bridge) + "'}\n";
  }

  @Test
  public void helpPrintsUsageExampleAndMetadataAndExits1() throws Exception {
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
      ConnectorPluginStandaloneApp.class.getName(), "--help").redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(1, process.waitFor());
    assertTrue(out, out.contains("USAGE:") && out.contains("bootstrap-servers: 127.0.0.1:9092")
      && out.contains("\"name\": \"kafka-bridge.target\"") && out.contains("\"name\": \"plugin-type-suffix\""));
  }

  @Test
  public void encryptModePrintsBothPasswordsEncrypted() throws Exception {
    String bridge = "127.0.0.1:1";
    String config = "proxy: {url: 'http://127.0.0.1:1', user: admin, password: secret1}\n"
      + "kafka-bridge: {target: '" + bridge + "', proxy-server: {host: 127.0.0.1, port: 3128, user: u, password: secret2}}\n";
    assertEquals(0, run(config, "-Dstandalone.connector.encrypt.password=true"));
    Matcher matcher = Pattern.compile("following encrypted password: (\\S+)").matcher(output());
    List<String> clear = new ArrayList<>();
    while (matcher.find()) {
      clear.add(EncryptionUtility.decrypt(matcher.group(1), "admin" + bridge));
    }
    assertEquals(List.of("secret1", "secret2"), clear);
  }

  @Test
  public void connectivityTestHaltsWith0AgainstABridgeAnd1AgainstNone() throws Exception {
    KafkaProperties kafka = new KafkaProperties();
    kafka.setBootstrapServers(KafkaTestBroker.bootstrapServers());
    Server server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
      .addService(new ConnectorKafkaBridgeService(new KafkaComponent<>(kafka))).build().start();
    String bridge = "127.0.0.1:" + server.getPort();
    String config = proxy(bridge) + "kafka: {bootstrap-servers: 'unused:1'}\n"
      + "kafka-bridge: {target: '" + bridge + "', plain-text: true, test-num-stream-items: 5, test-delay-between-stream-items: 1,"
      + " test-wait-for-responses-timeout: 10000, remote-consumer-create-timeout: 1000}\n";
    try {
      assertEquals(0, run(config, "-Dstandalone.connector.connectivity.test=true"));
    } finally {
      server.shutdownNow().awaitTermination();
    }
    assertEquals(1, run(config, "-Dstandalone.connector.connectivity.test=true"));
  }

  @Test
  public void normalRunServesAPluginConnectorOverKafkaUnderItsTypeSuffix() throws Exception {
    Path plugins = Files.createDirectories(dir.resolve("plugins"));
    jarPlugin(plugins.resolve("upper.jar"));
    // Without a bridge target the host talks to Kafka directly; the key is then user + "null".
    Process app = start(proxy(null) + "plugin-path: '" + plugins + "'\nplugin-type-suffix: -remote\n"
      + "kafka: {bootstrap-servers: '" + KafkaTestBroker.bootstrapServers() + "', connectors-namespace: apptest}\n");
    try (KafkaConsumer<String, byte[]> replies = replyConsumer()) {
      long deadline = System.currentTimeMillis() + 60000;
      while (System.currentTimeMillis() < deadline && !output().contains("Started!")) {
        Thread.sleep(200);
      }
      assertTrue(output(), output().contains("Started!"));
      // Requests sent before the app's consumer joined are not read, so one is sent each second.
      PluginCall reply = null;
      for (int i = 0; reply == null && System.currentTimeMillis() < deadline; i++) {
        KafkaTestBroker.send("fusion.apptest.requests.upper-remote", ApiCall.newBuilder().setId("r" + i)
          .setRequest(Request.newBuilder().setMethod("echo").setPayload(ByteString.copyFromUtf8("hi"))).build().toByteArray());
        for (var record : replies.poll(Duration.ofSeconds(1))) {
          reply = PluginCall.parseFrom(record.value());
        }
      }
      assertTrue(output(), reply != null);
      assertEquals("ECHO:HI", reply.getReply().getPayload().toStringUtf8());
      assertEquals("upper-remote", reply.getConnectorType());
      assertTrue(reply.getId().startsWith("r"));
    } finally {
      app.destroy();
      app.waitFor();
    }
  }

  private static KafkaConsumer<String, byte[]> replyConsumer() {
    Properties props = new Properties();
    props.put("bootstrap.servers", KafkaTestBroker.bootstrapServers());
    props.put("group.id", "replies-" + System.nanoTime());
    props.put("auto.offset.reset", "earliest");
    KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new ByteArrayDeserializer());
    consumer.subscribe(List.of("fusion.apptest.replies"));
    return consumer;
  }

  /** A connector plug-in jar compiled here: its connector upper-cases "method:payload". */
  private void jarPlugin(Path jar) throws Exception {
    Path src = Files.createDirectories(dir.resolve("src/demo"));
    Files.writeString(src.resolve("UpperConnector.java"), "package demo;\n"
      + "public class UpperConnector implements " + Connector.class.getName() + " {\n"
      + "  public String getType() { return \"upper\"; }\n"
      + "  public byte[] call(String method, byte[] payload) { return (method + \":\" + new String(payload)).toUpperCase().getBytes(); }\n"
      + "}\n");
    File classes = Files.createDirectories(dir.resolve("classes")).toFile();
    String classPath = new File(Connector.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
      "-cp", classPath, "-d", classes.getPath(), src.resolve("UpperConnector.java").toString()));
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
      out.putNextEntry(new ZipEntry("META-INF/services/" + Connector.class.getName()));
      out.write("demo.UpperConnector\n".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("demo/UpperConnector.class"));
      out.write(Files.readAllBytes(classes.toPath().resolve("demo/UpperConnector.class")));
    }
  }
}
