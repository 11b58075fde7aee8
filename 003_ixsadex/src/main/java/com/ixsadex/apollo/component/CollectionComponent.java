package com.ixsadex.apollo.component;

import com.ixsadex.apollo.common.models.Collection;

/**
 * The collections known to the server.
 */
public interface CollectionComponent {
  Iterable<Collection> listCollections();
}
