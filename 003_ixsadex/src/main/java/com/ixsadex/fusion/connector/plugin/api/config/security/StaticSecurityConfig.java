package com.ixsadex.fusion.connector.plugin.api.config.security;

/**
 * Properties of a connector whose security trimming reads the access control collection it fills.
 */
public interface StaticSecurityConfig {

  Properties security();

  interface Properties extends AccessControlConfig.Properties {
    boolean enabled();
  }
}
