package com.ixsadex.apollo.resources;

import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.solr.SolrAuthorizationComponent;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.io.InputStream;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Forwards requests for a collection to the Solr collection behind it on its search cluster, once
 * the caller's access to that collection and to the request's collection and shards params is
 * checked.
 */
@Deprecated
public class SolrProxyResourceImpl implements SolrProxyResource {

  private final CollectionComponent collectionComponent;
  private final SolrAuthorizationComponent solrAuthorizationComponent;
  private final SolrRequestForwarder forwarder;

  // PUT and DELETE get no context parameter, so they use the injected one.
  @Context
  private AuthorizationContext authorizationContext;

  @Inject
  public SolrProxyResourceImpl(CollectionComponent collectionComponent,
                               SolrAuthorizationComponent solrAuthorizationComponent,
                               SolrRequestForwarder forwarder) {
    this.collectionComponent = collectionComponent;
    this.solrAuthorizationComponent = solrAuthorizationComponent;
    this.forwarder = forwarder;
  }

  @Override
  public Response ok() {
    return Response.ok("{\"status\":\"ok\"}").build();
  }

  @Override
  public Response proxyRequestToSolr(String collection, String path, HttpHeaders headers, UriInfo uriInfo,
                                     AuthorizationContext authorizationContext, InputStream entity) throws Exception {
    return proxy("GET", collection, path, headers, uriInfo, authorizationContext, entity);
  }

  @Override
  public Response proxyPostRequestToSolr(String collection, String path, HttpHeaders headers, UriInfo uriInfo,
                                         AuthorizationContext authorizationContext, InputStream entity) throws Exception {
    return proxy("POST", collection, path, headers, uriInfo, authorizationContext, entity);
  }

  @Override
  public Response proxyPutRequestToSolr(String collection, String path, HttpHeaders headers, UriInfo uriInfo,
                                        InputStream entity) throws Exception {
    return proxy("PUT", collection, path, headers, uriInfo, authorizationContext, entity);
  }

  @Override
  public Response proxyDeleteRequestToSolr(String collection, String path, HttpHeaders headers, UriInfo uriInfo,
                                           InputStream entity) throws Exception {
    return proxy("DELETE", collection, path, headers, uriInfo, authorizationContext, entity);
  }

  private Response proxy(String method, String collectionId, String path, HttpHeaders headers, UriInfo uriInfo,
                         AuthorizationContext authorizationContext, InputStream entity) throws Exception {
    Collection target = null;
    for (Collection collection : collectionComponent.listCollections()) {
      if (collection.id.equals(collectionId)) {
        target = collection;
      }
    }
    if (target == null) {
      throw new NotFoundException("Collection '" + collectionId + "' does not exist");
    }
    // The collection of the path is checked along with those the request names in its params.
    MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
    String collectionParam = params.getFirst(SolrAuthorizationComponent.COLLECTIONS_PARAM);
    solrAuthorizationComponent.checkSolrCollectionAndShardsParams(target.searchClusterId,
        target.solrParams.name + (collectionParam == null ? "" : "," + collectionParam),
        params.getFirst(SolrAuthorizationComponent.SHARDS_PARAM), authorizationContext);
    return forwarder.forward(target.searchClusterId, method, target.solrParams.name + "/" + path, headers, uriInfo, entity);
  }
}
