package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaClientSupport;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.BridgeReceiverStatsRecord;
import com.ixsadex.connectors.client.pubsub.kafka.util.diagnostics.ConsumerStatsRecord;
import com.ixsadex.connectors.plugin.RuntimeContext;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.PluginCall;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.CreateProducer;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.ProducerData;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteProducerReq;
import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.RemoteProducerResult;
import com.ixsadex.test.KafkaTestBroker;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.Test;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;

import reactor.core.Disposable;

public class BridgeTest {

  private static NettyServerBuilder bridgeServer(int port) {
    KafkaProperties config = new KafkaProperties();
    config.setBootstrapServers(KafkaTestBroker.bootstrapServers());
    return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
      .addService(new ConnectorKafkaBridgeService(new KafkaComponent<>(config)));
  }

  private static KafkaBridgeProperties bind(Map<String, String> config) {
    KafkaBridgeProperties props = new Binder(new MapConfigurationPropertySource(config)).bind("kafka-bridge", KafkaBridgeProperties.class).get();
    props.mapNestedProps();
    return props;
  }

  @Test
  public void requestsAndRepliesGoThroughTheBridgeAndSurviveABrokenStream() throws Exception {
    Server server = bridgeServer(0).build().start();
    int port = server.getPort();
    Map<String, String> bridge = new HashMap<>();
    bridge.put("kafka-bridge.target", "127.0.0.1:" + port);
    bridge.put("kafka-bridge.plain-text", "true");
    bridge.put("kafka-bridge.grpc-retry-delay", "300");
    KafkaProperties config = new KafkaProperties();
    config.setBootstrapServers("unused:1");
    config.setConnectorsNamespace("bridged");
    config.createKafkaBridgeProperties(bind(bridge));
    KafkaClientSupport support = new KafkaClientSupport(new RuntimeContext("host2"), new KafkaComponent<>(config));
    support.start();
    BlockingQueue<ApiCall> requests = new LinkedBlockingQueue<>();
    Disposable subscription = support.getRequests("web").subscribe(requests::add);

    String topic = "fusion.bridged.requests.web";
    KafkaTestBroker.send(topic, ApiCall.newBuilder().setId("q1").build().toByteArray());
    assertEquals("q1", requests.poll(20, TimeUnit.SECONDS).getId());

    server.shutdownNow().awaitTermination();
    server = bridgeServer(port).build().start();
    KafkaTestBroker.send(topic, ApiCall.newBuilder().setId("q2").build().toByteArray());
    assertEquals("q2", requests.poll(30, TimeUnit.SECONDS).getId());
    assertNull(requests.poll(1, TimeUnit.SECONDS));

    support.getReplySink().tryEmitNext(PluginCall.newBuilder().setId("q2").build());
    support.getReplySink().tryEmitNext(PluginCall.newBuilder().setId("q3").build());
    subscription.dispose();
    long stopStart = System.currentTimeMillis();
    support.stop();
    assertTrue(System.currentTimeMillis() - stopStart < 20000);
    List<ConsumerRecord<String, byte[]>> replies = KafkaTestBroker.read("fusion.bridged.replies", 2);
    assertEquals("q3", PluginCall.parseFrom(replies.get(1).value()).getId());
    assertNotNull(replies.get(0).headers().lastHeader("unique.id.header.key"));
    server.shutdownNow();
  }

  @Test
  public void communicationTestOverMutualTlsAndAgainstNoBridge() throws Exception {
    File dir = Files.createTempDirectory("bridge-tls").toFile();
    File store = new File(dir, "bridge.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "bridge",
      "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
      "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(new FileInputStream(store), "secret".toCharArray());
    File cert = pem(new File(dir, "cert.pem"), "CERTIFICATE", keyStore.getCertificate("bridge").getEncoded());
    File key = pem(new File(dir, "key.pem"), "PRIVATE KEY", keyStore.getKey("bridge", "secret".toCharArray()).getEncoded());
    Server server = bridgeServer(0).sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(cert, key)
      .trustManager(cert).clientAuth(ClientAuth.REQUIRE)).build()).build().start();

    Map<String, String> bridge = new HashMap<>();
    String target = "127.0.0.1:" + server.getPort();
    bridge.put("kafka-bridge.target", target);
    bridge.put("kafka-bridge.trust.cert-collection-filepath", cert.getPath());
    bridge.put("kafka-bridge.key.private-key-filepath", key.getPath());
    bridge.put("kafka-bridge.key.cert-collection-filepath", cert.getPath());
    bridge.put("kafka-bridge.test-num-stream-items", "5");
    bridge.put("kafka-bridge.test-delay-between-stream-items", "1");
    bridge.put("kafka-bridge.test-wait-for-responses-timeout", "10000");
    bridge.put("kafka-bridge.remote-consumer-create-timeout", "5000");
    KafkaBridgeProperties props = bind(bridge);
    assertTrue(new TestBridgeCommunication(props).testCommunication());
    server.shutdownNow().awaitTermination();

    props.setRemoteConsumerCreateTimeout(1000);
    assertFalse(new TestBridgeCommunication(props).testCommunication());
  }

  @Test
  public void producerServerReportsAFailedSendInsteadOfAcknowledgingItAndCloses() throws Exception {
    KafkaProperties config = new KafkaProperties();
    config.setBootstrapServers(KafkaTestBroker.bootstrapServers());
    BlockingQueue<Object> acksAndErrors = new LinkedBlockingQueue<>();
    StreamObserver<RemoteProducerReq> server = new KafkaProducerServer(new KafkaComponent<>(config)).start(new StreamObserver<RemoteProducerResult>() {
      public void onNext(RemoteProducerResult result) {
        if (result.hasSendBufferSeqAck()) {
          acksAndErrors.add(result.getSendBufferSeqAck());
        }
      }
      public void onError(Throwable t) {
        acksAndErrors.add(t);
      }
      public void onCompleted() {
      }
    });
    Properties props = new Properties();
    props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
    props.put("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
    props.put("max.request.size", "500");
    server.onNext(RemoteProducerReq.newBuilder().setCreate(CreateProducer.newBuilder().setTopicName("too-large")
      .setProperties(BridgeSerDesUtils.serializeProperties(props))).build());
    server.onNext(RemoteProducerReq.newBuilder().setData(ProducerData.newBuilder().setData(ByteString.copyFrom(new byte[1000]))
      .setSendBufferSequenceNum(0).setBridgeUniqueId("u0")).build());
    assertTrue(acksAndErrors.poll(15, TimeUnit.SECONDS) instanceof Throwable);
    assertFalse(BridgeReceiverStatsRecord.all().containsKey("too-large-0"));
  }

  @Test
  public void failedRemoteConsumerCreationReleasesItsStream() {
    Map<String, String> bridge = new HashMap<>();
    bridge.put("kafka-bridge.target", "127.0.0.1:1");
    bridge.put("kafka-bridge.plain-text", "true");
    bridge.put("kafka-bridge.remote-consumer-create-timeout", "1000");
    try {
      new ConsumerProxyIterator<>(bind(bridge), "no-bridge", new Properties(), "no-bridge", new ConsumerStatsRecord("no-bridge"));
      fail();
    } catch (FailedToCreateConsumerServerException expected) {
      assertFalse(BridgeReceiverStatsRecord.all().containsKey("no-bridge"));
    }
  }

  @Test
  public void printedPropertiesHideTheProxyServerPassword() {
    Map<String, String> bridge = new HashMap<>();
    bridge.put("kafka-bridge.proxy-server.host", "127.0.0.1");
    bridge.put("kafka-bridge.proxy-server.password", "proxy-secret");
    String printed = bind(bridge).toString();
    assertTrue(printed, printed.contains("host=127.0.0.1") && !printed.contains("proxy-secret"));
  }

  private static File pem(File file, String type, byte[] der) throws Exception {
    String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
    Files.write(file.toPath(), ("-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII));
    return file;
  }
}
