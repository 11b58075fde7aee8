package com.ixsadex.fusion.connector.plugin.api.config.security;

/**
 * Properties of a connector that keeps its users' access control in its own collection.
 */
public interface AccessControlConfig {

  Properties security();

  interface Properties {
    /**
     * The access control collection; empty means the default one of the connector config.
     */
    String collectionId();
  }
}
