package com.ixsadex.fusion.connector.plugin.api.plugin;

import com.ixsadex.fusion.connector.plugin.api.config.ConnectorConfig;

/**
 * A connector plug-in as the host sees it: the config interface it is configured with and the
 * suffix added to its type.
 */
public interface ConnectorPlugin {

  Class<? extends ConnectorConfig> getConfigClass();

  String getPluginTypeSuffix();
}
