package com.ixsadex.apollo.links;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ixsadex.apollo.component.ItemCache;
import com.ixsadex.apollo.store.ItemReadStore;
import com.ixsadex.apollo.store.ItemReadWriteStore;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Caches the links read from the link store for five minutes; missing links are not cached.
 */
public class LinkCache implements ItemCache<Link> {

  private final ItemReadWriteStore<Link> store;
  private final Cache<String, Link> cache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

  @Inject
  public LinkCache(ItemReadWriteStore<Link> store) {
    this.store = store;
  }

  @Override
  public Link get(String id) {
    Link link = cache.getIfPresent(id);
    if (link == null) {
      ItemReadStore.ItemAndVersion<Link> stored = store.getItem(id);
      if (!stored.isPresent()) {
        return null;
      }
      link = stored.get();
      cache.put(id, link);
    }
    return link;
  }
}
