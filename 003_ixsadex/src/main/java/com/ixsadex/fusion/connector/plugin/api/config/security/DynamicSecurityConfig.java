package com.ixsadex.fusion.connector.plugin.api.config.security;

/**
 * Properties of a connector whose security trimming asks the repository at query time.
 */
public interface DynamicSecurityConfig {

  Properties security();

  interface Properties {
    boolean enabled();
  }
}
