package com.ixsadex.connectors.client.feign;

/**
 * Feign client of the server's blob API (<proxy url>/api/blobs), built by the app with basic
 * auth. No part of this host calls the blob API yet, so it declares no requests.
 */
public interface FeignBlobsClientDriver {
}
