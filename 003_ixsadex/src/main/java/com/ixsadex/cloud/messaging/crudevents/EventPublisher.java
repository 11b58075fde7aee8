package com.ixsadex.cloud.messaging.crudevents;

/**
 * Sends events to their subscribers.
 */
public interface EventPublisher<E> {
  void publish(E event);
}
