package com.ixsadex.cloud.messaging.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.ixsadex.cloud.error.FusionException;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.util.KafkaAdminUtil;
import com.ixsadex.test.KafkaTestBroker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.common.config.ConfigResource;
import org.junit.Test;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;

public class KafkaClientPropertiesTest {

  private static KafkaProperties bind(Map<String, String> config) {
    return new Binder(new MapConfigurationPropertySource(config)).bind("kafka", KafkaProperties.class).get();
  }

  @Test
  public void buildsClientPropertiesAndTopicsFromBoundConfig() throws Exception {
    Map<String, String> config = new HashMap<>();
    config.put("kafka.bootstrap-servers", KafkaTestBroker.bootstrapServers());
    config.put("kafka.properties.client.id", "shared");
    config.put("kafka.properties.no.such.option", "x");
    config.put("kafka.producer.client.id", "producer");
    config.put("kafka.named.replies.client.id", "named");
    config.put("kafka.topics[0].name", "fusion\\.cfg\\..*");
    config.put("kafka.topics[0].partitions", "2");
    config.put("kafka.topics[0].retention.ms", "60000");
    config.put("kafka.topics[0].bogus", "1");
    KafkaProperties props = bind(config);

    assertEquals("named", props.createProducerProperties("replies").get("client.id"));
    assertEquals("producer", props.createProducerProperties("other").get("client.id"));
    Properties consumer = props.createConsumerProperties();
    assertEquals("shared", consumer.get("client.id"));
    assertFalse(consumer.containsKey("no.such.option"));
    assertEquals(KafkaTestBroker.bootstrapServers(), props.createAdminProperties().get("bootstrap.servers"));

    String topic = "fusion.cfg.t1";
    KafkaAdminUtil.createTopic(topic, new KafkaComponent<>(props));
    try (Admin admin = Admin.create(props.createAdminProperties())) {
      TopicDescription description = admin.describeTopics(Collections.singleton(topic)).allTopicNames().get().get(topic);
      assertEquals(2, description.partitions().size());
      ConfigResource resource = new ConfigResource(ConfigResource.Type.TOPIC, topic);
      assertEquals("60000", admin.describeConfigs(Collections.singleton(resource)).all().get().get(resource).get("retention.ms").value());
    }
  }

  @Test
  public void missingBootstrapServersIsAnError() {
    KafkaProperties props = bind(Collections.singletonMap("kafka.properties.client.id", "x"));
    assertThrows(FusionException.class, props::createProducerProperties);
    assertThrows(FusionException.class, props::createConsumerProperties);
    assertThrows(FusionException.class, props::createAdminProperties);
    props.setProperties(Collections.singletonMap("bootstrap.servers", "127.0.0.1:1"));
    assertEquals("127.0.0.1:1", props.createConsumerProperties().get("bootstrap.servers"));
  }
}
