package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.solr.SolrAuthorizationComponent;
import com.ixsadex.apollo.security.AuthorizationContext;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import stubs.apollo.InMemoryAuthorizationService;
import stubs.apollo.InMemoryItemStorage;

/**
 * Hosts both proxies in Jersey and forwards to the Solr at -Dsolr.url (a 4.x server with the core
 * collection1).
 */
public class SolrProxyResourceTest {

  private static final String SOLR_URL = System.getProperty("solr.url", "http://127.0.0.1:18983/solr");

  @Test
  public void proxiesGrantedRequestsToSolr() throws Exception {
    InMemoryItemStorage<Collection> collections = new InMemoryItemStorage<>();
    collections.put("docs", new Collection("docs", "local", "collection1"));
    InMemoryAuthorizationService auth = new InMemoryAuthorizationService();
    auth.grant(SolrProxyResource.class, "proxyRequestToSolr", "docs", "/");
    auth.grant(SolrAdminProxyResource.class, "proxyGetRequestToSolr", "local", "/admin/");
    SolrAuthorizationComponent authorization = new SolrAuthorizationComponent(collections::list);
    SolrRequestForwarder forwarder = new SolrRequestForwarder(id -> id.equals("local") ? SOLR_URL : null);
    ResourceConfig config = new ResourceConfig()
        .register(new SolrProxyResourceImpl(collections::list, authorization, forwarder))
        .register(new SolrAdminProxyResourceImpl(authorization, forwarder))
        .register(new AbstractBinder() {
          protected void configure() {
            bind((AuthorizationContext) auth::isAuthorized).to(AuthorizationContext.class);
          }
        });
    HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/"), config);
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      HttpClient client = HttpClient.newHttpClient();

      HttpResponse<String> query = client.send(HttpRequest.newBuilder(URI.create(base + "/solr/docs/select?q=*:*&rows=0&wt=json")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals(200, query.statusCode());
      assertTrue(query.body(), query.body().contains("\"numFound\""));
      HttpResponse<String> post = client.send(HttpRequest.newBuilder(URI.create(base + "/solr/docs/select"))
              .header("Content-Type", "application/x-www-form-urlencoded")
              .POST(HttpRequest.BodyPublishers.ofString("q=*:*&rows=0&wt=json&echoParams=explicit")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertTrue(post.body(), post.body().contains("\"echoParams\":\"explicit\""));
      HttpResponse<String> admin = client.send(HttpRequest.newBuilder(URI.create(base + "/solrAdmin/local/admin/cores?action=STATUS&wt=json")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals(200, admin.statusCode());
      assertTrue(admin.body(), admin.body().contains("\"collection1\""));

      // shards need admin access to the cluster root; other admin paths are not granted
      assertEquals(403, client.send(HttpRequest.newBuilder(URI.create(base + "/solr/docs/select?q=*:*&shards=127.0.0.1:1/solr/x")).build(),
          HttpResponse.BodyHandlers.ofString()).statusCode());
      assertEquals(403, client.send(HttpRequest.newBuilder(URI.create(base + "/solrAdmin/local/collection1/select?q=*:*")).build(),
          HttpResponse.BodyHandlers.ofString()).statusCode());
    } finally {
      server.stop(0);
    }
  }
}
