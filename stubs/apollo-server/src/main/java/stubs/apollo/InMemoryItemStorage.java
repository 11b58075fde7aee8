package stubs.apollo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the search server's item storage (the collection registry and the stored items such
 * as links): items by id in memory, each with a version that every write raises.
 */
public class InMemoryItemStorage<T> {

  public static final class Versioned<T> {
    public final T item;
    public final long version;

    Versioned(T item, long version) {
      this.item = item;
      this.version = version;
    }
  }

  private final Map<String, Versioned<T>> items = new ConcurrentHashMap<>();

  /** Stores the item and returns its new version, starting at 1. */
  public long put(String id, T item) {
    return items.compute(id, (k, old) -> new Versioned<>(item, old == null ? 1 : old.version + 1)).version;
  }

  /** The item with its version, or null when there is none. */
  public Versioned<T> get(String id) {
    return items.get(id);
  }

  public List<T> list() {
    List<T> list = new ArrayList<>();
    items.values().forEach(v -> list.add(v.item));
    return list;
  }
}
