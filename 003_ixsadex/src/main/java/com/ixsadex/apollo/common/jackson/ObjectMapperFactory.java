package com.ixsadex.apollo.common.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds the server's JSON mappers: unknown properties are skipped when reading.
 */
public class ObjectMapperFactory {

  /** @param jsonFactory the factory to build on, or null for the default one */
  public static ObjectMapper create(JsonFactory jsonFactory) {
    return new ObjectMapper(jsonFactory).disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }
}
