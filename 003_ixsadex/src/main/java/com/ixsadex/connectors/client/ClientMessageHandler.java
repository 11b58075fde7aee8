package com.ixsadex.connectors.client;

import com.google.protobuf.ByteString;
import com.ixsadex.connectors.plugin.RuntimeContext;
import com.ixsadex.connectors.plugin.api.Connector;
import com.ixsadex.connectors.plugin.controller.FetchManagerRegistry;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.PluginCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.Reply;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plainest form of the connector runtime: each request of the server is handed to the connector,
 * and its answer, or its error, goes back as the reply with the request's id. The full plug-in
 * protocol and the fetch jobs (FetchManagerRegistry) are not part of this host.
 */
public class ClientMessageHandler {
  private static final Logger logger = LoggerFactory.getLogger(ClientMessageHandler.class);
  private final String tag;
  private final Connector connector;
  private final FetchManagerRegistry fetchManagerRegistry;
  private final RuntimeContext runtimeContext;

  public ClientMessageHandler(String tag, Connector connector, FetchManagerRegistry fetchManagerRegistry, RuntimeContext runtimeContext) {
    this.tag = tag;
    this.connector = connector;
    this.fetchManagerRegistry = fetchManagerRegistry;
    this.runtimeContext = runtimeContext;
  }

  public String getConnectorType() {
    return connector.getType() + System.getProperty("plugin.type.suffix", "");
  }

  public PluginCall handle(ApiCall call) {
    logger.debug("[{}/{}] {} request {}", runtimeContext.getId(), tag, connector.getType(), call.getId());
    Reply.Builder reply = Reply.newBuilder();
    try {
      byte[] answer = connector.call(call.getRequest().getMethod(), call.getRequest().getPayload().toByteArray());
      reply.setOk(true).setPayload(ByteString.copyFrom(answer));
    } catch (Exception e) {
      logger.warn("Connector " + connector.getType() + " failed on request " + call.getId(), e);
      reply.setError(String.valueOf(e.getMessage()));
    }
    return PluginCall.newBuilder().setId(call.getId()).setConnectorType(getConnectorType()).setReply(reply).build();
  }
}
