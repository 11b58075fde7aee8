package com.ixsadex.apollo.names;

/**
 * The kinds of server resources that CRUD events are sent for.
 */
public enum FusionResourceType {
  INDEX_PIPELINE("index-pipeline"),
  QUERY_PIPELINE("query-pipeline");

  private final String name;

  FusionResourceType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
