/*
 * Holds the bridge's settings as Spring-bound fields: gRPC retry and failure timing, remote
 * consumer creation timeout, test stream parameters, target address, plain-text flag, and proxy
 * and TLS file paths. Each field gets a default after the colon in its @Value placeholder, and the
 * numeric getters also replace zero with the BridgePerformanceParameters default. Proxy, trust and
 * key settings can arrive as nested maps; mapNestedProps copies them into flat fields and must run
 * after binding for those fields to reflect the maps. toString reports effective values and masks
 * the proxy password.
 */
package com.ixsadex.connectors.client.pubsub.kafka.bridge.config;

import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.GRPC_RETRY_DELAY_DEFAULT;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.MAX_GRPC_RETRIES_DEFAULT;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.QUICK_GRPC_FAIL_THRESHOLD_DEFAULT;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.REMOTE_CONSUMER_CREATE_TIMEOUT_DEFAULT;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.TEST_DELAY_BETWEEN_STREAM_ITEMS_DEFAULT;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.TEST_NUM_STREAM_ITEMS_DEFAULT;
import static com.ixsadex.connectors.client.pubsub.kafka.bridge.config.BridgePerformanceParameters.TEST_WAIT_FOR_RESPONSES_TIMEOUT_DEFAULT;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties
public class KafkaBridgeProperties {

  /**
   * Keys read from the proxy-server map in mapNestedProps and masked in toString.
   */
  public static final String PROXY_SERVER_HOST = "host";
  public static final String PROXY_SERVER_PORT = "port";
  public static final String PROXY_SERVER_USER = "user";
  public static final String PROXY_SERVER_PASSWORD = "password";


  /**
   * Used both for the trust map's certificate collection and for the key map's certificate chain
   * entry.
   */
  public static final String TRUST_CERT_FILE = "cert-collection-filepath";
  public static final String KEY_PRIVATE_KEY_FILE = "private-key-filepath";


  /**
   * Number of ms to try to create remote consumer before failing
   */
  @Value("${kafka-bridge.remote-consumer-create-timeout:60000}")
  private long remoteConsumerCreateTimeout;
  /**
   * Placeholder defaults match the BridgePerformanceParameters constants, which the getters also
   * use when a value is zero.
   */
  @Value("${kafka-bridge.test-wait-for-responses-timeout:30000}")
  private long testWaitForResponsesTimeout;
  @Value("${kafka-bridge.test-delay-between-stream-items:20}")
  private long testDelayBetweenStreamItems;
  @Value("${kafka-bridge.test-num-stream-items:1000}")
  private int testNumStreamItems;
  @Value("${kafka-bridge.quick-grpc-fail-threshold:7000}")
  private long quickGRPCFailThreshold;
  @Value("${kafka-bridge.max-grpc-retries:6}")
  private int maxGRPCRetries;
  @Value("${kafka-bridge.grpc-retry-delay:5000}")
  private long gRPCRetryDelay;

  /**
   * The #{null} default leaves the map null when the property is absent, so mapNestedProps skips
   * it.
   */
  @Value("${kafka-bridge.proxy-server:#{null}}")
  private Map<String, String> proxyServer;

  @Value("${kafka-bridge.trust:#{null}}")
  private Map<String, String> trust;

  @Value("${kafka-bridge.key:#{null}}")
  private Map<String, String> key;

  private String grpcFusionUser;
  private String grpcFusionPassword;
  @Value("${kafka-bridge.plain-text:false}")
  private boolean plainText;
  @Value("${kafka-bridge.target:#{null}}")
  private String target;

  /**
   * Also filled by mapNestedProps, which overwrites this value whenever the proxy-server map
   * exists.
   */
  @Value("${kafka-bridge.proxy-server.host:#{null}}")
  private String proxyHost;
  @Value("${kafka-bridge.proxy-server.port:#{null}}")
  private Integer proxyPort;
  @Value("${kafka-bridge.proxy-server.user:#{null}}")
  private String proxyUser;
  @Value("${kafka-bridge.proxy-server.password:#{null}}")
  private String proxyPassword;

  @Value("${kafka-bridge.trust.cert-collection-filepath:#{null}}")
  private String trustCertCollectionFilepath;

  @Value("${kafka-bridge.key.private-key-filepath:#{null}}")
  private String keyPrivateKeyFilepath;
  @Value("${kafka-bridge.key.cert-collection-filepath:#{null}}")
  private String keyCertChainFilepath;

  /**
   * Copies each entry from the proxy-server, trust and key maps into its flat field. A key missing
   * from a present map sets that field to null, even if it was set before.
   */
  public void mapNestedProps() {
   if (proxyServer != null) {
     this.proxyHost = proxyServer.get(PROXY_SERVER_HOST);
     // The port arrives as a string; "8080" becomes 8080, and a non-numeric value throws
     // NumberFormatException out of this method.
     String val = proxyServer.get(PROXY_SERVER_PORT);
     if (val != null)
      this.proxyPort = Integer.parseInt(val);
     this.proxyUser = proxyServer.get(PROXY_SERVER_USER);
     this.proxyPassword = proxyServer.get(PROXY_SERVER_PASSWORD);
   }
   if (trust != null) {
    this.trustCertCollectionFilepath = trust.get(TRUST_CERT_FILE);
   }
   if (key != null) {
    this.keyPrivateKeyFilepath = key.get(KEY_PRIVATE_KEY_FILE);
    // Reads the key map's "cert-collection-filepath" entry, the same key name the trust map uses.
    this.keyCertChainFilepath = key.get(TRUST_CERT_FILE);
   }
  }

  /**
   * Zero means unset: a configured 0 returns 60000; other values, negative ones included, pass
   * through unchanged.
   */
  public long getRemoteConsumerCreateTimeout() {
    return (remoteConsumerCreateTimeout != 0) ? remoteConsumerCreateTimeout : REMOTE_CONSUMER_CREATE_TIMEOUT_DEFAULT;
  }

  public void setRemoteConsumerCreateTimeout(long remoteConsumerCreateTimeout) {
    this.remoteConsumerCreateTimeout = remoteConsumerCreateTimeout;
  }

  public long getTestWaitForResponsesTimeout() {
    return (testWaitForResponsesTimeout != 0) ? testWaitForResponsesTimeout : TEST_WAIT_FOR_RESPONSES_TIMEOUT_DEFAULT;
  }

  public void setTestWaitForResponsesTimeout(long testWaitForResponsesTimeout) {
    this.testWaitForResponsesTimeout = testWaitForResponsesTimeout;
  }

  public long getTestDelayBetweenStreamItems() {
    return (testDelayBetweenStreamItems != 0) ? testDelayBetweenStreamItems : TEST_DELAY_BETWEEN_STREAM_ITEMS_DEFAULT;
  }

  public void setTestDelayBetweenStreamItems(long testDelayBetweenStreamItems) {
    this.testDelayBetweenStreamItems = testDelayBetweenStreamItems;
  }

  /**
   * A configured 0 returns 1000; any other value is returned as set.
   */
  public int getTestNumStreamItems() {
    return (testNumStreamItems != 0) ? testNumStreamItems : TEST_NUM_STREAM_ITEMS_DEFAULT;
  }

  public void setTestNumStreamItems(int testNumStreamItems) {
    this.testNumStreamItems = testNumStreamItems;
  }

  public long getQuickGRPCFailThreshold() {
    return (quickGRPCFailThreshold != 0) ? quickGRPCFailThreshold : QUICK_GRPC_FAIL_THRESHOLD_DEFAULT;
  }

  public void setQuickGRPCFailThreshold(long quickGRPCFailThreshold) {
    this.quickGRPCFailThreshold = quickGRPCFailThreshold;
  }

  /**
   * A configured 0 returns 6, so zero retries cannot be configured through this getter.
   */
  public int getMaxGRPCRetries() {
    return (maxGRPCRetries != 0) ? maxGRPCRetries : MAX_GRPC_RETRIES_DEFAULT;
  }

  public void setMaxGRPCRetries(int maxGRPCRetries) {
    this.maxGRPCRetries = maxGRPCRetries;
  }

  /**
   * A configured 0 returns 5000 ms.
   */
  public long getgRPCRetryDelay() {
    return (gRPCRetryDelay != 0) ? gRPCRetryDelay : GRPC_RETRY_DELAY_DEFAULT;
  }

  public void setgRPCRetryDelay(long gRPCRetryDelay) {
    this.gRPCRetryDelay = gRPCRetryDelay;
  }

  /**
   * Returns the stored map itself, so changes by callers affect this object.
   */
  public Map<String, String> getTrust() {
    return trust;
  }

  public void setTrust(Map<String, String> trust) {
    this.trust = trust;
  }

  public void setKey(Map<String, String> key) {
    this.key = key;
  }

  public Map<String, String> getProxyServer() {
    return proxyServer;
  }

  public void setProxyServer(Map<String, String> proxyServer) {
    this.proxyServer = proxyServer;
  }

  public String getGrpcFusionUser() {
    return grpcFusionUser;
  }

  public void setGrpcFusionUser(String grpcFusionUser) {
    this.grpcFusionUser = grpcFusionUser;
  }

  public String getGrpcFusionPassword() {
    return grpcFusionPassword;
  }

  public void setGrpcFusionPassword(String grpcFusionPassword) {
    this.grpcFusionPassword = grpcFusionPassword;
  }

  public boolean isPlainText() {
    return plainText;
  }

  public String getTarget() {
    return target;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public Integer getProxyPort() {
    return proxyPort;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public String getTrustCertCollectionFilepath() {
    return trustCertCollectionFilepath;
  }

  public String getKeyPrivateKeyFilepath() {
    return keyPrivateKeyFilepath;
  }

  public String getKeyCertChainFilepath() {
    return keyCertChainFilepath;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public void setPlainText(boolean plainText) {
    this.plainText = plainText;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public void setProxyPort(Integer proxyPort) {
    this.proxyPort = proxyPort;
  }

  public void setProxyUser(String proxyUser) {
    this.proxyUser = proxyUser;
  }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public void setTrustCertCollectionFilepath(String trustCertCollectionFilepath) {
    this.trustCertCollectionFilepath = trustCertCollectionFilepath;
  }

  public void setKeyPrivateKeyFilepath(String keyPrivateKeyFilepath) {
    this.keyPrivateKeyFilepath = keyPrivateKeyFilepath;
  }

  public void setKeyCertChainFilepath(String keyCertChainFilepath) {
    this.keyCertChainFilepath = keyCertChainFilepath;
  }

  @Override
  public String toString() {
    // Masks a copy so the stored map keeps its real password; replace only changes an existing
    // entry, so a map without a password entry prints unchanged.
    Map<String, String> shownProxyServer = (getProxyServer() == null) ? null : new LinkedHashMap<>(getProxyServer());
    if (shownProxyServer != null) {
      shownProxyServer.replace(PROXY_SERVER_PASSWORD, "******");
    }
    // Uses the getters, so zero-valued numeric fields print their defaults. The flat proxy host,
    // port, user and password fields, the trust certificate path and grpcFusionPassword are not
    // included, and the trust map prints as stored.
    return "KafkaBridgeProperties{" +
        "remoteConsumerCreateTimeout=" + getRemoteConsumerCreateTimeout() +
        ", testWaitForResponsesTimeout=" + getTestWaitForResponsesTimeout() +
        ", testDelayBetweenStreamItems=" + getTestDelayBetweenStreamItems() +
        ", testNumStreamItems=" + getTestNumStreamItems() +
        ", quickGRPCFailThreshold=" + getQuickGRPCFailThreshold() +
        ", maxGRPCRetries=" + getMaxGRPCRetries() +
        ", gRPCRetryDelay=" + getgRPCRetryDelay() +
        ", proxyServer=" + shownProxyServer +
        ", trust=" + getTrust() +
        ", grpcFusionUser='" + getGrpcFusionUser() + '\'' +
        ", plainText=" + isPlainText() +
        ", target='" + getTarget() + '\'' +
        ", keyPrivateKeyFilepath='" + getKeyPrivateKeyFilepath() + '\'' +
        ", keyCertChainFilepath='" + getKeyCertChainFilepath() + '\'' +
        '}';
  }
}
