package com.ixsadex.apollo.store;

/**
 * Reads and writes stored items by id.
 */
public interface ItemReadWriteStore<T> extends ItemReadStore<T> {

  /** Stores the item under its id and returns its new version. */
  long putItem(String id, T item);
}
