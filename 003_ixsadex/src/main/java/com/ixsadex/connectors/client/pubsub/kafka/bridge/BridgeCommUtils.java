/*
 * Builds the gRPC channel used to reach the Kafka bridge server from a KafkaBridgeProperties
 * object. channelFromConfig first runs validateConfig, so settings that must come in pairs fail
 * before any builder exists. It then starts from the target address and adds TLS trust and
 * optional client key material, plaintext mode when requested, and an HTTP CONNECT proxy detector
 * when a proxy host is set. portFromTarget reads the port back out of the same target string.
 */
package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;

import io.grpc.HttpConnectProxiedSocketAddress;
import io.grpc.ManagedChannel;
import io.grpc.ProxyDetector;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLException;

public class BridgeCommUtils {

  /**
   * Two minutes, expressed in milliseconds.
   */
  public static final long HEARTBEAT_RATE_MILLIS = 120000;
  /**
   * Takes the segment after the first colon, so "bridge:9090" gives 9090; a target with no colon
   * throws ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException.
   */
  public static int portFromTarget(KafkaBridgeProperties bridgeConfig) {
    // target is expected as host:port
    String portAsString = bridgeConfig.getTarget().split(":")[1];

    return Integer.parseInt(portAsString);
  }

  public static ManagedChannel channelFromConfig(KafkaBridgeProperties bridgeProperties) {
    // Validation runs before the builder is created, so an inconsistent configuration never yields
    // a half-configured channel.
    validateConfig(bridgeProperties);
    try {
      NettyChannelBuilder channelBuilder = NettyChannelBuilder.forTarget(bridgeProperties.getTarget());

      // TLS is set up only when a trust collection is given; validateConfig rejects a key file
      // without one, so client key material is never configured outside this branch.
      if (bridgeProperties.getTrustCertCollectionFilepath() != null) {
        SslContextBuilder sslContextBuilder = GrpcSslContexts.forClient().trustManager(new File(bridgeProperties.getTrustCertCollectionFilepath()));

        // validateConfig already guarantees the cert chain path is non-null whenever the key path
        // is, so both File arguments are real paths here.
        if (bridgeProperties.getKeyPrivateKeyFilepath() != null) {
          sslContextBuilder.keyManager(new File(bridgeProperties.getKeyCertChainFilepath()), new File(bridgeProperties.getKeyPrivateKeyFilepath()));
        }

        channelBuilder.sslContext(sslContextBuilder.build());
      }

      if (bridgeProperties.isPlainText()) {
        channelBuilder.usePlaintext();
      }

      // validateConfig ensures the port is present whenever the host is, so the boxed port can be
      // unboxed to int in getProxyDetector without a NullPointerException.
      if (bridgeProperties.getProxyHost() != null) {
        channelBuilder.proxyDetector(getProxyDetector(bridgeProperties.getProxyHost(), bridgeProperties.getProxyPort(), bridgeProperties.getProxyUser(), bridgeProperties.getProxyPassword()));
      }

      return channelBuilder.build();
    } catch (SSLException e) {
      // The checked SSLException from building the SSL context is rethrown unchecked, so callers
      // see a RuntimeException.
      throw new RuntimeException(e);
    }
  }

  private static void validateConfig(KafkaBridgeProperties bridgeProperties) {
    if (bridgeProperties.getTarget() == null) {
      throw new RuntimeException("Target configuration is missing");
    }
    // Each paired check is an exclusive-or: setting exactly one of the two values fails, while
    // setting both or neither passes.
    if ((bridgeProperties.getKeyCertChainFilepath() != null && bridgeProperties.getKeyPrivateKeyFilepath() == null) ||
      (bridgeProperties.getKeyCertChainFilepath() == null && bridgeProperties.getKeyPrivateKeyFilepath() != null)) {
      throw new RuntimeException("Both the key file and the cert chain file must be specified");
    }
    if (bridgeProperties.getKeyPrivateKeyFilepath() != null && bridgeProperties.getTrustCertCollectionFilepath() == null) {
      throw new RuntimeException("The trust cert collection is not configured - key file configuration is not supported ");
    }
    if ((bridgeProperties.getProxyHost() != null && bridgeProperties.getProxyPort() == null) ||
      (bridgeProperties.getProxyHost() == null && bridgeProperties.getProxyPort() != null)) {
      throw new RuntimeException("Both proxy host and proxy port must be specified");
    }
    if ((bridgeProperties.getProxyUser() != null && bridgeProperties.getProxyPassword() == null) ||
      (bridgeProperties.getProxyUser() == null && bridgeProperties.getProxyPassword() != null)) {
      throw new RuntimeException("Both proxy user and password must be specified");
    }
    // Credentials make sense only when tunnelling through a proxy, so user and password without a
    // host are rejected.
    if (bridgeProperties.getProxyUser() != null && bridgeProperties.getProxyHost() == null) {
      throw new RuntimeException("Proxy credentials are specified but proxy host is not configured");
    }
  }

  private static ProxyDetector getProxyDetector(final String proxyHost, final int proxyPort, final String proxyServerUser, final String proxyServerPassword) {

    // The detector proxies every target it is asked about; it casts the target to
    // InetSocketAddress, so any other SocketAddress type throws ClassCastException.
    return targetServerAddress -> {
      HttpConnectProxiedSocketAddress.Builder builder = HttpConnectProxiedSocketAddress.newBuilder()
        .setProxyAddress(new InetSocketAddress(proxyHost, proxyPort))
        .setTargetAddress((InetSocketAddress) targetServerAddress);
      // validateConfig ensures the password is set whenever the user is, so both are applied
      // together or not at all.
      if (proxyServerUser != null) {
        builder.setUsername(proxyServerUser).setPassword(proxyServerPassword);
      }

      return builder.build();
    };
  }
}
