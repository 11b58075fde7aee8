package com.ixsadex.connectors.client.pubsub.kafka.util;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.errors.TopicExistsException;

public class KafkaAdminUtil {

  /**
   * Creates the topic with the configured topic settings; a topic that already exists is left as is.
   */
  public static void createTopic(String topic, KafkaComponent<KafkaProperties> kafkaComponent) {
    try (Admin admin = Admin.create(kafkaComponent.getConfig().createAdminProperties())) {
      admin.createTopics(Collections.singleton(kafkaComponent.getConfig().prepareNewTopic(topic))).all().get();
    } catch (ExecutionException e) {
      if (!(e.getCause() instanceof TopicExistsException)) {
        throw new KafkaException("Failed to create topic " + topic, e.getCause());
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new KafkaException("Interrupted while creating topic " + topic, e);
    }
  }
}
