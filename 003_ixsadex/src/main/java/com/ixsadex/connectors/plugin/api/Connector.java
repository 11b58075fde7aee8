package com.ixsadex.connectors.plugin.api;

/**
 * A connector of a plug-in: its type, under which the server sends it requests, and its answer to
 * a request.
 */
public interface Connector {

  String getType();

  /**
   * Answers one request of the server.
   *
   * @param method the request's method
   * @param payload the request's payload
   * @return the reply's payload
   */
  byte[] call(String method, byte[] payload) throws Exception;
}
