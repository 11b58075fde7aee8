package com.ixsadex.connectors.client.pubsub.kafka.topics;

/**
 * Names of the topics between the server and the connector hosts of a namespace.
 */
public class KafkaTopics {

  public static KafkaTopicName createRequestKafkaTopicName(String namespace, String pluginType) {
    return new KafkaTopicName(namespace + ".requests." + pluginType);
  }

  public static KafkaTopicName createBroadcastKafkaTopicName(String namespace, String pluginType) {
    return new KafkaTopicName(namespace + ".broadcasts." + pluginType);
  }

  public static KafkaTopicName createFetchInputKafkaTopicName(String namespace, String configId) {
    return new KafkaTopicName(namespace + ".fetch-input." + configId);
  }

  public static KafkaTopicName createFetchOutputKafkaTopicName(String namespace, String configId) {
    return new KafkaTopicName(namespace + ".fetch-output." + configId);
  }

  public static KafkaTopicName createReplyKafkaTopicName(String namespace) {
    return new KafkaTopicName(namespace + ".replies");
  }

  public static KafkaTopicName createNotificationsKafkaTopicName(String namespace) {
    return new KafkaTopicName(namespace + ".notifications");
  }
}
