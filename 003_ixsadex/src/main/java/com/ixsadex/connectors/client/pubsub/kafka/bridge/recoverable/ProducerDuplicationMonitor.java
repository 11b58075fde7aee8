package com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the last unique ids a bridge producer stamped on its records; a record sent again after
 * a recovery carries a remembered id and is a duplicate.
 */
public class ProducerDuplicationMonitor {
  private final int window;
  private final Set<String> seen = new LinkedHashSet<>();

  public ProducerDuplicationMonitor(int window) {
    this.window = window;
  }

  public boolean isNotDuplicate(String uniqueId) {
    if (!seen.add(uniqueId)) {
      return false;
    }
    if (seen.size() > window) {
      seen.remove(seen.iterator().next());
    }
    return true;
  }
}
