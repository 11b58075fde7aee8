package com.ixsadex.cloud.messaging.crudevents;

import java.util.function.BiConsumer;

/**
 * Receives events and hands each to the added handlers, with the message it came in.
 */
public interface EventSubscriber<E> {
  void addHandler(BiConsumer<E, String> handler);
}
