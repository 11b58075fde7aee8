package com.ixsadex.fusion.connector.plugin.api.cache;

/**
 * The cache service the host hands to a connector's fetch jobs, keyed by K. The host only passes
 * it on.
 */
public class CacheManager<K> {
}
