/*
 * Guice bindings that make LinkCache one shared instance and point the generic ItemCache<Link> and
 * ItemReadWriteStore<Link> types at the link-specific classes.
 */
package com.ixsadex.apollo.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.ixsadex.apollo.component.ItemCache;
import com.ixsadex.apollo.links.Link;
import com.ixsadex.apollo.links.LinkCache;
import com.ixsadex.apollo.links.LinkStore;
import com.ixsadex.apollo.store.ItemReadWriteStore;
import com.netflix.governator.annotations.AutoBindSingleton;

/**
 * Guice Module for Links resources.
 */
@AutoBindSingleton
public class LinkModule extends AbstractModule {

  @Override
  protected void configure() {
    // Scoping the concrete class means code injected through ItemCache<Link> gets that same single
    // cache.
    bind(LinkCache.class).in(Singleton.class);

    // TypeLiteral is needed because generic parameters are erased, so a plain class binding could
    // not name ItemCache<Link>.
    bind(new TypeLiteral<ItemCache<Link>>() {
    }).to(LinkCache.class);
    bind(new TypeLiteral<ItemReadWriteStore<Link>>() {
    }).to(LinkStore.class);
  }
}
