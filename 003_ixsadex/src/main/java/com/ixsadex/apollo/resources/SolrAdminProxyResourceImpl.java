package com.ixsadex.apollo.resources;

import com.ixsadex.apollo.component.solr.SolrAuthorizationComponent;
import com.ixsadex.apollo.security.AccessDeniedException;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.io.InputStream;

import javax.inject.Inject;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Forwards requests of every method to a search cluster's Solr once the caller's access to the
 * path and to the request's collection and shards params is checked.
 */
public class SolrAdminProxyResourceImpl implements SolrAdminProxyResource {

  private final SolrAuthorizationComponent solrAuthorizationComponent;
  private final SolrRequestForwarder forwarder;

  @Context
  private AuthorizationContext authorizationContext;

  @Inject
  public SolrAdminProxyResourceImpl(SolrAuthorizationComponent solrAuthorizationComponent,
                                    SolrRequestForwarder forwarder) {
    this.solrAuthorizationComponent = solrAuthorizationComponent;
    this.forwarder = forwarder;
  }

  @Override
  public Response proxyHeadRequestToSolr(String searchClusterId, String path, HttpHeaders headers, UriInfo uriInfo) throws Exception {
    return proxy("HEAD", "proxyHeadRequestToSolr", searchClusterId, path, headers, uriInfo, null);
  }

  @Override
  public Response proxyOptionsRequestToSolr(String searchClusterId, String path, HttpHeaders headers, UriInfo uriInfo) throws Exception {
    return proxy("OPTIONS", "proxyOptionsRequestToSolr", searchClusterId, path, headers, uriInfo, null);
  }

  @Override
  public Response proxyGetRequestToSolr(String searchClusterId, String path, HttpHeaders headers, UriInfo uriInfo) throws Exception {
    return proxy("GET", "proxyGetRequestToSolr", searchClusterId, path, headers, uriInfo, null);
  }

  @Override
  public Response proxyPutRequestToSolr(String searchClusterId, String path, HttpHeaders headers, UriInfo uriInfo,
                                        InputStream entity) throws Exception {
    return proxy("PUT", "proxyPutRequestToSolr", searchClusterId, path, headers, uriInfo, entity);
  }

  @Override
  public Response proxyPostRequestToSolr(String searchClusterId, String path, HttpHeaders headers, UriInfo uriInfo,
                                         InputStream entity) throws Exception {
    return proxy("POST", "proxyPostRequestToSolr", searchClusterId, path, headers, uriInfo, entity);
  }

  @Override
  public Response proxyDeleteRequestToSolr(String searchClusterId, String path, HttpHeaders headers, UriInfo uriInfo) throws Exception {
    return proxy("DELETE", "proxyDeleteRequestToSolr", searchClusterId, path, headers, uriInfo, null);
  }

  private Response proxy(String method, String resourceMethod, String searchClusterId, String path, HttpHeaders headers,
                         UriInfo uriInfo, InputStream entity) throws Exception {
    if (!authorizationContext.isAuthorized(SolrAdminProxyResource.class, resourceMethod, searchClusterId, "/" + path)) {
      throw new AccessDeniedException("Access to Solr path '/" + path + "' is not authorized");
    }
    MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
    solrAuthorizationComponent.checkSolrCollectionAndShardsParams(searchClusterId,
        params.getFirst(SolrAuthorizationComponent.COLLECTIONS_PARAM),
        params.getFirst(SolrAuthorizationComponent.SHARDS_PARAM), authorizationContext);
    return forwarder.forward(searchClusterId, method, path, headers, uriInfo, entity);
  }
}
