/*
 * Declares a deprecated JAX-RS contract under /solr that sends requests for a named collection to
 * Solr, plus a JSON endpoint at the root. GET and POST also inject the caller's
 * AuthorizationContext, while PUT and DELETE do not.
 */
package com.ixsadex.apollo.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.io.InputStream;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Deprecated
@ServiceName(SolrProxyResource.SERVICE_NAME)
@Path(SolrProxyResource.PATH)
public interface SolrProxyResource {
  String SERVICE_NAME = "solr";
  String PATH = "/" + SERVICE_NAME;

  /**
   * Answers GET on /solr itself with JSON.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  Response
  ok();

  /**
   * Routes on a collection name instead of a cluster ID, and it binds a request body even for GET.
   */
  @Path("{collection}/{path:.*}")
  @GET
  Response
  proxyRequestToSolr(
      @PathParam("collection") String collection,
      @PathParam("path") String path,
      @Context HttpHeaders headers,
      @Context UriInfo uriInfo,
      @Context AuthorizationContext authorizationContext,
      InputStream entity) throws Exception;

  @Path("{collection}/{path:.*}")
  @POST
  Response
  proxyPostRequestToSolr(
      @PathParam("collection") String collection,
      @PathParam("path") String path,
      @Context HttpHeaders headers,
      @Context UriInfo uriInfo,
      @Context AuthorizationContext authorizationContext,
      InputStream entity) throws Exception;

  /**
   * PUT and DELETE take no AuthorizationContext, so their implementations get no caller
   * authorization from the request.
   */
  @Path("{collection}/{path:.*}")
  @PUT
  Response
  proxyPutRequestToSolr(
      @PathParam("collection") String collection,
      @PathParam("path") String path,
      @Context HttpHeaders headers,
      @Context UriInfo uriInfo,
      InputStream entity) throws Exception;

  @Path("{collection}/{path:.*}")
  @DELETE
  Response
  proxyDeleteRequestToSolr(
      @PathParam("collection") String collection,
      @PathParam("path") String path,
      @Context HttpHeaders headers,
      @Context UriInfo uriInfo,
      InputStream entity) throws Exception;
}
