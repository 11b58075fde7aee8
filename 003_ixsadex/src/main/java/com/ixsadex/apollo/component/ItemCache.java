package com.ixsadex.apollo.component;

/**
 * Cached reads of stored items.
 */
public interface ItemCache<T> {

  /** The item, or null when there is none. */
  T get(String id);
}
