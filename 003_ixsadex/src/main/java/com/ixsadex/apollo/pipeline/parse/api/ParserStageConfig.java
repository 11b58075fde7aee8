package com.ixsadex.apollo.pipeline.parse.api;

/**
 * Settings of a parser stage.
 */
public class ParserStageConfig {

  /** What a parser does on a parsing error. */
  public enum ErrorHandling {
    IGNORE,
    LOG,
    FAIL,
    MARK
  }
}
