package com.ixsadex.apollo.resources;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Function;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Sends a proxied request (method, path, query, body, content and accept types) to the Solr of a
 * search cluster and gives back Solr's status, content type and body.
 */
public class SolrRequestForwarder {

  private static final String[] FORWARDED_HEADERS = {HttpHeaders.CONTENT_TYPE, HttpHeaders.ACCEPT};

  private final Function<String, String> solrUrls;
  private final HttpClient client = HttpClient.newHttpClient();

  /**
   * @param solrUrls gives the Solr base URL (e.g. http://host:8983/solr) of a search cluster id, or
   *                 null for an unknown cluster.
   */
  public SolrRequestForwarder(Function<String, String> solrUrls) {
    this.solrUrls = solrUrls;
  }

  public Response forward(String searchClusterId, String method, String path, HttpHeaders headers,
                          UriInfo uriInfo, InputStream entity) throws Exception {
    String solrUrl = solrUrls.apply(searchClusterId);
    if (solrUrl == null) {
      throw new NotFoundException("Search cluster '" + searchClusterId + "' does not exist");
    }
    String query = uriInfo.getRequestUri().getRawQuery();
    byte[] body = entity == null ? new byte[0] : entity.readAllBytes();
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(solrUrl + "/" + path + (query == null ? "" : "?" + query)))
        .method(method, body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    for (String name : FORWARDED_HEADERS) {
      String value = headers.getHeaderString(name);
      if (value != null) {
        request.header(name, value);
      }
    }
    HttpResponse<byte[]> answer = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    Response.ResponseBuilder response = Response.status(answer.statusCode()).entity(answer.body());
    answer.headers().firstValue(HttpHeaders.CONTENT_TYPE).ifPresent(type -> response.type(type));
    return response.build();
  }
}
