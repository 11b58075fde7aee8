/*
 * Caches items of one resource type by id, loading misses through the subclass's load method. A
 * CRUD event for that resource type and object id drops the entry. The default builder expires
 * entries five minutes after writing; a supplied CacheBuilder replaces that policy. get turns
 * not-found failures from load into null and wraps or rethrows other failures.
 */
package com.ixsadex.apollo.pipeline.events;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.ixsadex.apollo.common.models.FusionCrudEvent;
import com.ixsadex.apollo.names.FusionResourceType;
import com.ixsadex.apollo.pipeline.PipelineRuntimeException;
import com.ixsadex.cloud.error.ErrorType;
import com.ixsadex.cloud.error.FusionException;
import com.ixsadex.cloud.messaging.crudevents.EventSubscriber;

import feign.FeignException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the functionality to cache and invalidate cached entries based on listening to {@link com.ixsadex.apollo.common.models.FusionCrudEvent}s.
 *
 * @param <T> The type of the item to store.
 */
public abstract class AbstractCachingClient<T> {

  private static final Logger log = LoggerFactory.getLogger(AbstractCachingClient.class);

  private final FusionResourceType resourceType;
  private final LoadingCache<String, T> cache;

  public AbstractCachingClient(FusionResourceType resourceType, EventSubscriber<FusionCrudEvent> fusionCrudEventManager) {
    this(resourceType, fusionCrudEventManager,
        CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES));
  }

  public AbstractCachingClient(FusionResourceType resourceType,
                               EventSubscriber<FusionCrudEvent> fusionCrudEventManager,
                               CacheBuilder<Object, Object> cacheBuilder) {
    this.resourceType = resourceType;
    // The loader delegates to the subclass, so load runs in the calling thread on each miss or
    // after expiry or invalidation.
    cache = cacheBuilder.build(new CacheLoader<String, T>() {
      @Override
      public T load(String key) {
        return AbstractCachingClient.this.load(key);
      }
    });

    // Registered once per instance; events for other resource types or without an object id are
    // ignored, and invalidation makes the next get reload.
    fusionCrudEventManager.addHandler((event, msg) -> {
      if (resourceType == event.getFusionResourceType() && event.getObjectId() != null) {
        cache.invalidate(event.getObjectId());
        log.debug("Invalidated cache for {} '{}' on {} event.",
            resourceType.getName(), event.getObjectId(), event.getType());
      }
    });
  }

  /**
   * @return null if not found.
   */
  public T get(final String id) {
    try {
      // LoadingCache wraps unchecked exceptions thrown by load in UncheckedExecutionException and
      // checked ones in ExecutionException.
      return cache.get(id);
    } catch (UncheckedExecutionException e) {
      if (e.getCause() instanceof FeignException.NotFound) {
        return null;
      }
      if (e.getCause() instanceof FusionException) {
        // Passes a null-returning supplier and NOT_FOUND to the exception's returnOnTypeOrRethrow
        // and returns its result.
        return ((FusionException)e.getCause()).returnOnTypeOrRethrow(() -> null, ErrorType.NOT_FOUND);
      }
      // Causes of any other kind propagate unchanged in their wrapper.
      throw e;
    } catch (ExecutionException e) {
      // The message names the resource type and the id, for example "Error retrieving pipeline
      // item: p1".
      throw new PipelineRuntimeException(String.format("Error retrieving %s item: %s",
          resourceType.getName(), id), e);
    }
  }

  public abstract T load(String key);
}
