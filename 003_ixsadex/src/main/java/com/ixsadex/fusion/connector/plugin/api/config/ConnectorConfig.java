package com.ixsadex.fusion.connector.plugin.api.config;

import java.util.Map;

/**
 * A connector's configuration: its id, its typed properties and the raw data they are read from.
 * A plug-in's config interface extends this one and narrows {@link #properties()} to its own type.
 */
public interface ConnectorConfig {

  String id();

  Object properties();

  Map<String, Object> _data();
}
