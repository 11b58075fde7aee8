package com.ixsadex.apollo.component;

/**
 * The server's configuration settings.
 */
public interface ConfigurationComponent {

  /** Whether the server runs in managed mode, where unsafe pipelines may not be used. */
  boolean managedModeEnabled();
}
