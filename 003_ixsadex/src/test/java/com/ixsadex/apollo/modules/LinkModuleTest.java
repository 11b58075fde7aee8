package com.ixsadex.apollo.modules;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.ixsadex.apollo.component.ItemCache;
import com.ixsadex.apollo.links.Link;
import com.ixsadex.apollo.links.LinkCache;
import com.ixsadex.apollo.store.ItemReadWriteStore;

import org.junit.Test;

public class LinkModuleTest {

  @Test
  public void bindsLinkCacheAndStore() {
    Injector injector = Guice.createInjector(new LinkModule());
    ItemCache<Link> cache = injector.getInstance(Key.get(new TypeLiteral<ItemCache<Link>>() {}));
    ItemReadWriteStore<Link> store = injector.getInstance(Key.get(new TypeLiteral<ItemReadWriteStore<Link>>() {}));
    assertSame(injector.getInstance(LinkCache.class), cache);

    assertNull(cache.get("l1"));
    Link link = new Link("doc1", "similar", "doc2");
    store.putItem("l1", link);
    assertSame(link, cache.get("l1"));
  }
}
