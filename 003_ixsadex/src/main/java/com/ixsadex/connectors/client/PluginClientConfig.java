package com.ixsadex.connectors.client;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.core.ClientPubSubDispatcher;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaClientSupport;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.plugin.RuntimeContext;
import com.ixsadex.connectors.plugin.parsing.PluginParsingComponentProvider;
import com.ixsadex.fusion.connector.plugin.api.cache.CacheManager;

import java.util.UUID;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The connector host's beans: its runtime id, the Kafka client support, the dispatcher per
 * connector and the registry the plug-in manager registers connectors with.
 */
@Configuration
public class PluginClientConfig {

  @Bean
  public RuntimeContext runtimeContext() {
    return new RuntimeContext(UUID.randomUUID().toString());
  }

  @Bean
  public CacheManager<String> cacheManager() {
    return new CacheManager<>();
  }

  @Bean
  public PluginParsingComponentProvider pluginParsingComponentProvider() {
    return new PluginParsingComponentProvider();
  }

  @Bean
  public KafkaClientSupport kafkaClientSupport(RuntimeContext runtimeContext, KafkaComponent<KafkaProperties> kafkaComponent) {
    return new KafkaClientSupport(runtimeContext, kafkaComponent);
  }

  @Bean
  public Function<ClientMessageHandler, ClientPubSubDispatcher> pubSubFactory(KafkaClientSupport kafkaClientSupport) {
    return messageHandler -> new ClientPubSubDispatcher(messageHandler, kafkaClientSupport);
  }

  @Bean
  public ClientConnectorRegistry clientConnectorRegistry(Function<ClientMessageHandler, ClientPubSubDispatcher> pubSubFactory,
                                                         PluginParsingComponentProvider pluginParsingComponentProvider,
                                                         RuntimeContext runtimeContext,
                                                         CacheManager<String> cacheManager,
                                                         AsyncParsingClient parsingClient) {
    return new ClientConnectorRegistry(pubSubFactory, pluginParsingComponentProvider, runtimeContext, cacheManager, parsingClient);
  }
}
