package com.ixsadex.connectors.client.pubsub.kafka.reactor;

public class ConsumerIteratorIsClosed extends Exception {
}
