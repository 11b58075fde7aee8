package com.ixsadex.apollo.pipeline.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsadex.apollo.common.models.FusionCrudEvent;
import com.ixsadex.apollo.names.FusionResourceType;
import com.ixsadex.cloud.error.ErrorType;
import com.ixsadex.cloud.error.FusionException;
import com.ixsadex.cloud.messaging.crudevents.EventPublisher;
import com.ixsadex.cloud.messaging.crudevents.EventSubscriber;
import com.ixsadex.cloud.messaging.kafka.KafkaClientProperties;
import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.test.KafkaTestBroker;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

public class AbstractCachingClientTest {

  @Test
  public void evictsEntryOnCrudEventFromKafka() throws Exception {
    KafkaClientProperties kafka = new KafkaClientProperties();
    kafka.setBootstrapServers(KafkaTestBroker.bootstrapServers());
    kafka.setConsumer(Collections.singletonMap("auto.offset.reset", "earliest"));
    try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
      spring.getEnvironment().getPropertySources().addFirst(
          new MapPropertySource("test", Collections.singletonMap("spring.application.name", "cache-test")));
      spring.registerBean(KafkaComponent.class, () -> new KafkaComponent<>(kafka));
      spring.registerBean(ScheduledExecutorService.class, () -> Executors.newSingleThreadScheduledExecutor());
      spring.register(FusionCrudEventConfiguration.class);
      spring.refresh();

      AtomicInteger loads = new AtomicInteger();
      AtomicInteger handled = new AtomicInteger();
      @SuppressWarnings("unchecked")
      EventSubscriber<FusionCrudEvent> subscriber = spring.getBean(EventSubscriber.class);
      AbstractCachingClient<String> client = new AbstractCachingClient<String>(FusionResourceType.INDEX_PIPELINE, subscriber) {
        public String load(String key) {
          if (key.equals("missing")) {
            throw new FusionException(ErrorType.NOT_FOUND, key);
          }
          return key + loads.incrementAndGet();
        }
      };
      subscriber.addHandler((event, message) -> handled.incrementAndGet());
      assertNull(client.get("missing"));
      assertEquals("p1", client.get("p"));
      assertEquals("q2", client.get("q"));

      // the publisher writes to crud_events; the server relays that topic to crud_events_notification
      @SuppressWarnings("unchecked")
      EventPublisher<FusionCrudEvent> publisher = spring.getBean(EventPublisher.class);
      publisher.publish(new FusionCrudEvent(FusionCrudEvent.Type.UPDATE, FusionResourceType.QUERY_PIPELINE, "p"));
      publisher.publish(new FusionCrudEvent(FusionCrudEvent.Type.DELETE, FusionResourceType.INDEX_PIPELINE, "q"));
      List<ConsumerRecord<String, byte[]>> events = KafkaTestBroker.read("fusion.system.crud_events", 2);
      assertEquals(2, events.size());
      for (ConsumerRecord<String, byte[]> event : events) {
        KafkaTestBroker.send("fusion.system.crud_events_notification", event.value());
      }

      long deadline = System.currentTimeMillis() + 20000;
      while (handled.get() < 2 && System.currentTimeMillis() < deadline) {
        Thread.sleep(100);
      }
      assertEquals("p1", client.get("p"));
      assertEquals("q3", client.get("q"));
    }
  }
}
