package com.ixsadex.connectors.client.pubsub.kafka;

import com.github.benmanes.caffeine.cache.LoadingCache;

/**
 * Lets a cached consumer or producer drop itself from its cache when its flux ends.
 */
public class KafkaCacheHandler<V> {
  private final LoadingCache<String, V> cache;
  private final String key;

  public KafkaCacheHandler(LoadingCache<String, V> cache, String key) {
    this.cache = cache;
    this.key = key;
  }

  public void invalidate() {
    cache.invalidate(key);
  }
}
