package com.ixsadex.apollo.component.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.resources.SolrAdminProxyResource;
import com.ixsadex.apollo.resources.SolrProxyResource;
import com.ixsadex.apollo.security.AccessDeniedException;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.util.Arrays;

import org.junit.Test;

import stubs.apollo.InMemoryAuthorizationService;
import stubs.apollo.InMemoryItemStorage;

public class SolrAuthorizationComponentTest {

  @Test
  public void grantsCollectionsAndDeniesOthersAndShards() throws Exception {
    InMemoryItemStorage<Collection> collections = new InMemoryItemStorage<>();
    collections.put("books", new Collection("books", "c1", "books_solr"));
    collections.put("music", new Collection("music", "c1", "music_solr"));
    collections.put("books2", new Collection("books2", "c2", "books_solr"));
    InMemoryAuthorizationService auth = new InMemoryAuthorizationService();
    auth.grant(SolrProxyResource.class, "proxyRequestToSolr", "books", "/");
    auth.grant(SolrAdminProxyResource.class, "proxyGetRequestToSolr", "c1", "/logs/");
    AuthorizationContext context = auth::isAuthorized;
    SolrAuthorizationComponent component = new SolrAuthorizationComponent(collections::list);

    // a Solr name without a collection is granted through admin access to its path
    assertEquals(Arrays.asList("books"), component.checkSolrCollectionAndShardsParams("c1", "books_solr,logs", null, context));
    assertThrows(AccessDeniedException.class, () -> component.checkSolrCollectionAndShardsParams("c1", "books_solr,music_solr", null, context));
    // the same Solr name on another cluster is another collection
    assertThrows(AccessDeniedException.class, () -> component.checkSolrCollectionAndShardsParams("c2", "books_solr", null, context));
    assertThrows(AccessDeniedException.class, () -> component.checkSolrCollectionAndShardsParams("c1", "books_solr", "h:1/solr/x", context));

    // admin access to the cluster root grants music and any shards
    auth.grant(SolrAdminProxyResource.class, "proxyGetRequestToSolr", "c1", "/");
    assertEquals(Arrays.asList("books", "music"),
        component.checkSolrCollectionAndShardsParams("c1", "books_solr,music_solr", "h:1/solr/x,h:2/solr/x", context));
    assertEquals(Arrays.asList("a,b", "c"), SolrAuthorizationComponent.splitParamValue("a\\,b,c"));
  }
}
