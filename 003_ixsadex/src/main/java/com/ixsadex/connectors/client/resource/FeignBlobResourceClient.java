package com.ixsadex.connectors.client.resource;

import com.ixsadex.connectors.client.core.FeignBlobsClient;

/**
 * The blob resources the plug-in manager offers to plug-ins, read from the server's blob store.
 */
public class FeignBlobResourceClient {
  private final FeignBlobsClient blobsClient;

  public FeignBlobResourceClient(FeignBlobsClient blobsClient) {
    this.blobsClient = blobsClient;
  }
}
