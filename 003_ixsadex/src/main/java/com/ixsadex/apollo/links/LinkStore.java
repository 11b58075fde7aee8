package com.ixsadex.apollo.links;

import com.google.inject.Singleton;
import com.ixsadex.apollo.store.ItemReadWriteStore;

import stubs.apollo.InMemoryItemStorage;

/**
 * Stores links in the server's item storage.
 */
@Singleton
public class LinkStore implements ItemReadWriteStore<Link> {

  private final InMemoryItemStorage<Link> storage = new InMemoryItemStorage<>();

  @Override
  public ItemAndVersion<Link> getItem(String id) {
    InMemoryItemStorage.Versioned<Link> stored = storage.get(id);
    return stored == null ? new ItemAndVersion<>(null, -1) : new ItemAndVersion<>(stored.item, stored.version);
  }

  @Override
  public long putItem(String id, Link link) {
    return storage.put(id, link);
  }
}
