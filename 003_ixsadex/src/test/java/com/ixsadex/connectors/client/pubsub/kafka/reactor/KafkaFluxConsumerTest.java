package com.ixsadex.connectors.client.pubsub.kafka.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.test.KafkaTestBroker;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.Test;

public class KafkaFluxConsumerTest {

  @Test
  public void recordWithSeenUniqueIdIsSkipped() throws Exception {
    KafkaProperties config = new KafkaProperties();
    config.setBootstrapServers(KafkaTestBroker.bootstrapServers());
    Properties props = config.createConsumerProperties();
    props.put("group.id", "dedup");
    props.put("key.deserializer", StringDeserializer.class.getName());
    props.put("value.deserializer", StringDeserializer.class.getName());
    KafkaFluxConsumer<String> consumer = new KafkaFluxConsumer<>(new KafkaComponent<>(config), "dedup", props, "dedup");
    BlockingQueue<String> received = new LinkedBlockingQueue<>();
    consumer.getFlux().subscribe(received::add);

    for (String[] r : new String[][] {{"a", "u1"}, {"a-again", "u1"}, {"b", "u2"}}) {
      KafkaTestBroker.send("dedup", r[0].getBytes(StandardCharsets.UTF_8), "unique.id.header.key", r[1]);
    }
    KafkaTestBroker.send("dedup", "plain".getBytes(StandardCharsets.UTF_8));
    assertEquals("a", received.poll(20, TimeUnit.SECONDS));
    assertEquals("b", received.poll(20, TimeUnit.SECONDS));
    assertEquals("plain", received.poll(20, TimeUnit.SECONDS));
    assertNull(received.poll(0, TimeUnit.SECONDS));
    consumer.stop();
  }
}
