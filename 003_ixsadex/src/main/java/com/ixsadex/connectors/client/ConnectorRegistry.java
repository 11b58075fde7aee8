package com.ixsadex.connectors.client;

/**
 * Where the plug-in manager registers the connectors it loads and unregisters them on stop.
 */
public interface ConnectorRegistry<C> {

  void register(C connector);

  void unregister(C connector);
}
