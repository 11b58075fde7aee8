package com.ixsadex.apollo.common.models;

/**
 * A collection: its id, the search cluster holding it and the name of its Solr collection there.
 */
public class Collection {
  public String id;
  public String searchClusterId;
  public SolrParams solrParams = new SolrParams();

  public static class SolrParams {
    public String name;
  }

  public Collection(String id, String searchClusterId, String solrName) {
    this.id = id;
    this.searchClusterId = searchClusterId;
    this.solrParams.name = solrName;
  }
}
