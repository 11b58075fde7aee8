package com.ixsadex.connectors.config;

import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;

import java.util.Optional;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.Configuration;

/**
 * The remote connector host's settings from the config file: the server's proxy, the Kafka
 * bridge, the folder of connector plug-ins and an optional plug-in type suffix.
 */
@Configuration
@ConfigurationProperties
public class RemotePluginConfiguration {

  /**
   * The server's proxy and the user the host logs in with.
   */
  private Proxy proxy = new Proxy();

  /**
   * The gRPC Kafka bridge; without a target the host talks to Kafka directly.
   */
  @NestedConfigurationProperty
  private KafkaBridgeProperties kafkaBridge = new KafkaBridgeProperties();

  /**
   * Folder holding the connector plug-in jars.
   */
  private String pluginPath;

  /**
   * Suffix added to the type of the plug-ins this host runs.
   */
  private String pluginTypeSuffix;

  public Proxy getProxy() {
    return proxy;
  }

  public void setProxy(Proxy proxy) {
    this.proxy = proxy;
  }

  public KafkaBridgeProperties getKafkaBridge() {
    return kafkaBridge;
  }

  public void setKafkaBridge(KafkaBridgeProperties kafkaBridge) {
    this.kafkaBridge = kafkaBridge;
  }

  public String getPluginPath() {
    return pluginPath;
  }

  public void setPluginPath(String pluginPath) {
    this.pluginPath = pluginPath;
  }

  public Optional<String> getPluginTypeSuffix() {
    return Optional.ofNullable(pluginTypeSuffix);
  }

  public void setPluginTypeSuffix(String pluginTypeSuffix) {
    this.pluginTypeSuffix = pluginTypeSuffix;
  }

  public static class Proxy {
    /**
     * Url of the server's proxy, e.g. https://host:6764.
     */
    private String url;
    /**
     * User of the server the host logs in with.
     */
    private String user;
    /**
     * That user's password, in the encrypted form the encrypt mode prints.
     */
    private String password;

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getUser() {
      return user;
    }

    public void setUser(String user) {
      this.user = user;
    }

    public String getPassword() {
      return password;
    }

    public void setPassword(String password) {
      this.password = password;
    }
  }
}
