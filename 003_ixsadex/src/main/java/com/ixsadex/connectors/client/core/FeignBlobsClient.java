package com.ixsadex.connectors.client.core;

import com.ixsadex.connectors.client.feign.FeignBlobsClientDriver;

/**
 * The server's blob store, reached through the Feign driver.
 */
public class FeignBlobsClient {
  private final FeignBlobsClientDriver driver;

  public FeignBlobsClient(FeignBlobsClientDriver driver) {
    this.driver = driver;
  }
}
