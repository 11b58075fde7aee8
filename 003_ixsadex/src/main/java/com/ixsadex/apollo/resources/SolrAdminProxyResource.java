/*
 * Declares the JAX-RS contract for passing HTTP requests to a Solr search cluster under
 * /solrAdmin, one method per verb: HEAD, OPTIONS, GET, PUT, POST and DELETE. Every method binds
 * the same template: the first path segment is the cluster ID and everything after it is the Solr
 * path. Each method also gets the injected request headers and URI info, and PUT and POST receive
 * the request body as well. The Swagger annotations only document the API and do not affect
 * routing.
 */
package com.ixsadex.apollo.resources;

import com.ixsadex.apollo.common.ServiceName;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ExternalDocs;

import java.io.InputStream;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ServiceName(SolrAdminProxyResource.SERVICE_NAME)
@Path(SolrAdminProxyResource.PATH)
public interface SolrAdminProxyResource {
  String SERVICE_NAME = "solrAdmin";
  String PATH = "/" + SERVICE_NAME;

  /**
   * The path:.* pattern lets the tail span several segments, so /solrAdmin/c1/admin/collections
   * yields searchClusterId c1 and path admin/collections.
   */
  @Path("{searchClusterId}/{path:.*}")
  @HEAD
  @ApiOperation("Issue an HTTP HEAD request to the specified Solr cluster")
  Response proxyHeadRequestToSolr(
      @ApiParam("The Solr search cluster ID") @PathParam("searchClusterId") String searchClusterId,
      @ApiParam("The path for the HTTP request") @PathParam("path") String path,
      @ApiParam("Solr request headers") @Context HttpHeaders headers,
      @ApiParam("Solr request parameters") @Context UriInfo uriInfo
  ) throws Exception;

  /**
   * OPTIONS takes no body; query parameters reach the implementation only through UriInfo.
   */
  @Path("{searchClusterId}/{path:.*}")
  @OPTIONS
  @ApiOperation("Retrieve the options for a Solr command")
  Response proxyOptionsRequestToSolr(
      @ApiParam("The Solr search cluster ID") @PathParam("searchClusterId") String searchClusterId,
      @ApiParam("The path to the Solr command to run") @ExternalDocs(value = "See the Solr Collections API documentation for a list of paths and parameters",
          url = "https://cwiki.apache.org/confluence/display/solr/Collections+API") @PathParam("path") String path,
      @ApiParam("Solr request headers") @Context HttpHeaders headers,
      @ApiParam("Solr request parameters") @Context UriInfo uriInfo
  ) throws Exception;

  /**
   * Declaring throws Exception lets an implementation pass any failure on to the JAX-RS runtime.
   */
  @Path("{searchClusterId}/{path:.*}")
  @GET
  @ApiOperation("Issue a Solr command to the specified search cluster")
  Response proxyGetRequestToSolr(
      @ApiParam("The Solr search cluster ID") @PathParam("searchClusterId") String searchClusterId,
      @ApiParam("The path to the Solr command to run") @ExternalDocs(value = "See the Solr Collections API documentation for a list of paths and parameters",
          url = "https://cwiki.apache.org/confluence/display/solr/Collections+API") @PathParam("path") String path,
      @ApiParam("Solr request headers") @Context HttpHeaders headers,
      @ApiParam("Solr request parameters") @Context UriInfo uriInfo
  ) throws Exception;

  /**
   * The unannotated InputStream parameter receives the raw request body; PUT and POST are the only
   * methods here that bind one.
   */
  @Path("{searchClusterId}/{path:.*}")
  @PUT
  @ApiOperation("Issue a Solr command to the specified search cluster")
  Response proxyPutRequestToSolr(
      @ApiParam("The Solr search cluster ID") @PathParam("searchClusterId") String searchClusterId,
      @ApiParam("The path to the Solr command to run") @ExternalDocs(value = "See the Solr Collections API documentation for a list of paths and parameters",
          url = "https://cwiki.apache.org/confluence/display/solr/Collections+API") @PathParam("path") String path,
      @ApiParam("Solr request headers") @Context HttpHeaders headers,
      @ApiParam("Solr request parameters") @Context UriInfo uriInfo,
      @ApiParam("Solr request entity") InputStream entity
  ) throws Exception;

  @Path("{searchClusterId}/{path:.*}")
  @POST
  @ApiOperation("Issue a Solr command to the specified search cluster")
  Response proxyPostRequestToSolr(
      @ApiParam("The Solr search cluster ID") @PathParam("searchClusterId") String searchClusterId,
      @ApiParam("The path to the Solr command to run") @ExternalDocs(value = "See the Solr Collections API documentation for a list of paths and parameters",
          url = "https://cwiki.apache.org/confluence/display/solr/Collections+API") @PathParam("path") String path,
      @ApiParam("Solr request headers") @Context HttpHeaders headers,
      @ApiParam("Solr request parameters") @Context UriInfo uriInfo,
      @ApiParam("Solr request entity") InputStream entity
  ) throws Exception;

  /**
   * DELETE binds no entity, and its UriInfo carries no ApiParam description, unlike the other
   * methods.
   */
  @Path("{searchClusterId}/{path:.*}")
  @DELETE
  @ApiOperation("Issue a Solr command to the specified search cluster")
  Response proxyDeleteRequestToSolr(
      @ApiParam("The Solr search cluster ID") @PathParam("searchClusterId") String searchClusterId,
      @ApiParam("The path to the Solr command to run") @ExternalDocs(value = "See the Solr Collections API documentation for a list of paths and parameters",
          url = "https://cwiki.apache.org/confluence/display/solr/Collections+API") @PathParam("path") String path,
      @ApiParam("Solr request headers") @Context HttpHeaders headers,
      @Context UriInfo uriInfo
  ) throws Exception;
}
