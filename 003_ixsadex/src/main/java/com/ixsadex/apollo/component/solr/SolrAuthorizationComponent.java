/*
 * Decides whether a caller may send a Solr request that names given collections and shards on one
 * search cluster, and returns the ids of the matching collection records. Each comma-separated
 * collection name is matched against the listed collections by Solr name and cluster, and the
 * caller needs proxy access to that collection. Failing that, the caller needs admin GET proxy
 * access to the collection's path on the cluster. A non-empty shards value needs admin GET access
 * to the cluster root. Either refusal throws AccessDeniedException.
 */
package com.ixsadex.apollo.component.solr;

import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.resources.SolrAdminProxyResource;
import com.ixsadex.apollo.resources.SolrProxyResource;
import com.ixsadex.apollo.security.AccessDeniedException;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.solr.common.util.StrUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
@Singleton
public class SolrAuthorizationComponent {

  private static Logger LOG = LoggerFactory.getLogger(SolrAuthorizationComponent.class);

  public static final String COLLECTIONS_PARAM = "collection";
  public static final String SHARDS_PARAM = "shards";

  private final CollectionComponent collectionComponent;

  @Inject
  public SolrAuthorizationComponent(
      CollectionComponent collectionComponent) {
    this.collectionComponent = collectionComponent;
  }

  public List<String> checkSolrCollectionAndShardsParams(String searchClusterId,
                                                         String collectionParam,
                                                         String shardsParam,
                                                         AuthorizationContext authorizationContext) throws Exception {

    // An id is added for every matched collection, even when the direct check fails and access
    // comes only from the admin fallback.
    List<String> fusionCollectionIds = new ArrayList<>();
    if (collectionParam != null) {
      List<String> collectionList = splitParamValue(collectionParam);
      if (!collectionList.isEmpty()) {
        for (String solrCollection : collectionList) {
          boolean isGranted = false;
          // The collection list is fetched again for each requested name, and the break keeps only
          // the first record matching both name and cluster.
          for (Collection collection : collectionComponent.listCollections()) {
            if (solrCollection.equals(collection.solrParams.name) && 
                searchClusterId.equals(collection.searchClusterId)) {
              fusionCollectionIds.add(collection.id);
              if (authorizationContext.isAuthorized(SolrProxyResource.class, "proxyRequestToSolr", collection.id, "/")) {
                isGranted = true;
              }
              break;
            }
          }
          //If access is not granted until now, check admin proxy access to the Solr collection.
          if (!isGranted && !authorizationContext.isAuthorized(
              SolrAdminProxyResource.class, "proxyGetRequestToSolr",
              searchClusterId, "/" + solrCollection + "/")) {
            throw new AccessDeniedException("Access to Solr collection '" + solrCollection + "' is not authorized");
          }
        }
      }
    }

    if (shardsParam != null) {
      List<String> shardList = splitParamValue(shardsParam);
      if (!shardList.isEmpty()) {
        // One check against the cluster root "/" covers every listed shard; the shard values
        // themselves are never examined.
        if (!authorizationContext.isAuthorized(
            SolrAdminProxyResource.class, "proxyGetRequestToSolr",
            searchClusterId, "/")) {
          throw new AccessDeniedException("Access to querying shards '" + shardsParam + "' is not authorized");
        }
      }
    }

    return fusionCollectionIds;
  }

  /**
   * Splits on commas, and the true flag makes splitSmart decode backslash escapes, so an escaped
   * comma stays inside a value.
   */
  public static List<String> splitParamValue(String value) {
    return StrUtils.splitSmart(value, ",", true);
  }
}
