/*
 * Keeps one pub/sub dispatcher per connector type. Register creates and starts the dispatcher the
 * first time a type is seen; unregister or close stops it and removes it. For a new type, register
 * builds a FetchManagerRegistry, wraps it in a ClientMessageHandler tagged with a random UUID, and
 * passes the handler to the injected factory to get the dispatcher. The Guava cache is the only
 * shared state. It is built with no size or time limits, so entries leave it only through
 * unregister or close.
 */
package com.ixsadex.connectors.client;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ixsadex.connectors.client.pubsub.core.ClientPubSubDispatcher;
import com.ixsadex.connectors.plugin.RuntimeContext;
import com.ixsadex.connectors.plugin.api.Connector;
import com.ixsadex.connectors.plugin.controller.FetchManagerRegistry;
import com.ixsadex.connectors.plugin.parsing.PluginParsingComponentProvider;
import com.ixsadex.fusion.connector.plugin.api.cache.CacheManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry for all the deployed connectors. Handles starting and stopping of corresponding connector(s).
 */
public class ClientConnectorRegistry implements ConnectorRegistry<Connector>, Closeable {

  private static final Logger logger = LoggerFactory.getLogger(ClientConnectorRegistry.class);
  private final PluginParsingComponentProvider pluginParsingComponentProvider;
  /**
   * The key is Connector.getType(), so two connectors of the same type share one dispatcher, and
   * registering the second one only logs a warning.
   */
  private final Cache<String, ClientPubSubDispatcher> connectors = CacheBuilder.newBuilder().build();
  private final Function<ClientMessageHandler, ClientPubSubDispatcher> pubSubFactory;
  private final RuntimeContext runtimeContext;
  private final CacheManager<String> cacheManager;
  private final AsyncParsingClient parsingClient;

  public ClientConnectorRegistry(Function<ClientMessageHandler, ClientPubSubDispatcher> pubSubFactory,
                                 PluginParsingComponentProvider pluginParsingComponentProvider,
                                 RuntimeContext runtimeContext,
                                 CacheManager<String> cacheManager,
                                 AsyncParsingClient parsingClient) {
    this.pubSubFactory = pubSubFactory;
    this.pluginParsingComponentProvider = pluginParsingComponentProvider;
    this.runtimeContext = runtimeContext;
    this.cacheManager = cacheManager;
    this.parsingClient = parsingClient;
  }

  @Override
  public void unregister(Connector connector) {
    logger.info("Unregistering connector: {}", connector);
    ClientPubSubDispatcher dispatcher = connectors.getIfPresent(connector.getType());
    if(dispatcher == null) {
      logger.warn("Unable to unregister connector; not found in registry.");
    } else {
      // The dispatcher is stopped before its entry is invalidated. A register for the same type
      // arriving in between still finds the old dispatcher, so it logs a warning and starts
      // nothing.
      dispatcher.stop();
      connectors.invalidate(connector.getType());
    }
  }

  @Override
  public void register(Connector connector) {
    logger.info("Registering connector: {}", connector);
    try {
      // This is set only inside the loader, which Guava runs at most once per absent key.
      // Concurrent callers for the same type wait for that load and see false, so start() runs
      // once per cache entry.
      AtomicBoolean initialRegistration = new AtomicBoolean();
      ClientPubSubDispatcher dispatcher = connectors.get(connector.getType(), () -> {
        initialRegistration.set(true);
        String tag = UUID.randomUUID().toString();
        final FetchManagerRegistry fetchManagerRegistry = new FetchManagerRegistry(
            connector, pluginParsingComponentProvider, cacheManager, parsingClient);
        final ClientMessageHandler messageHandler = new ClientMessageHandler(tag, connector, fetchManagerRegistry, runtimeContext);
        return pubSubFactory.apply(messageHandler);
      });
      if (initialRegistration.get()) {
        dispatcher.start();
      } else {
        logger.warn("Already registered connector: {}", connector);
      }
    } catch (ExecutionException e) {
      // A checked exception from the loader arrives as ExecutionException and is rethrown
      // unchecked. Guava caches nothing on a failed load, so a later register for that type tries
      // the load again.
      throw new RuntimeException("Error while registering connector", e);
    }
  }

  @Override
  public void close() throws IOException {
    logger.info("Closing");
    Set<String> keys = connectors.asMap().keySet();

    // This walks a live view of the map while removing from it. A key invalidated at the same time
    // by unregister is skipped, as unregister has already stopped its dispatcher.
    keys.forEach(k -> {
      ClientPubSubDispatcher dispatcher = connectors.getIfPresent(k);
      if (dispatcher != null) {
        dispatcher.stop();
      }
      connectors.invalidate(k);
    });
  }
}
