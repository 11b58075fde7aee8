package com.ixsadex.connectors.plugin.controller;

import com.ixsadex.connectors.client.AsyncParsingClient;
import com.ixsadex.connectors.plugin.api.Connector;
import com.ixsadex.connectors.plugin.parsing.PluginParsingComponentProvider;
import com.ixsadex.fusion.connector.plugin.api.cache.CacheManager;

/**
 * Plainest form of a connector's fetch managers: it only holds what the connector's fetch jobs
 * would run with. This host answers requests (see ClientMessageHandler) and runs no fetch jobs;
 * the full fetch protocol is not part of it.
 */
public class FetchManagerRegistry {
  private final Connector connector;
  private final PluginParsingComponentProvider parsingComponentProvider;
  private final CacheManager<String> cacheManager;
  private final AsyncParsingClient parsingClient;

  public FetchManagerRegistry(Connector connector, PluginParsingComponentProvider parsingComponentProvider,
                              CacheManager<String> cacheManager, AsyncParsingClient parsingClient) {
    this.connector = connector;
    this.parsingComponentProvider = parsingComponentProvider;
    this.cacheManager = cacheManager;
    this.parsingClient = parsingClient;
  }
}
