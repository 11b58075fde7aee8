package com.ixsadex.connectors.plugin;

/**
 * Identifies this connector host instance; the id goes into Kafka client ids and group ids.
 */
public class RuntimeContext {
  private final String id;

  public RuntimeContext(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
