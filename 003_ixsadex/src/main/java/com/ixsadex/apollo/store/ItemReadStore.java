package com.ixsadex.apollo.store;

/**
 * Reads stored items by id.
 */
public interface ItemReadStore<T> {

  ItemAndVersion<T> getItem(String id);

  /**
   * An item read from the store with its version; empty when the id has no item.
   */
  class ItemAndVersion<T> {
    private final T item;
    private final long version;

    public ItemAndVersion(T item, long version) {
      this.item = item;
      this.version = version;
    }

    public boolean isPresent() {
      return item != null;
    }

    public T get() {
      return item;
    }

    public long getVersion() {
      return version;
    }
  }
}
