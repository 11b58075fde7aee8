package com.ixsadex.connectors.client;

import java.io.InputStream;
import java.util.function.Supplier;

import reactor.core.publisher.Mono;

/**
 * The server's asynchronous parsing service, to which connectors hand files for parsing.
 */
public interface AsyncParsingClient {

  Mono<Void> putFile(PutFileRequest request, Supplier<InputStream> iss);

  Mono<Void> deleteFileFromDatasource(String datasourceId, String id);

  Mono<Void> deleteDatasource(String datasourceId);

  /**
   * A file to parse for a datasource.
   */
  class PutFileRequest {
  }
}
