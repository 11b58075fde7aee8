/*
 * Spring configuration, active only when KafkaComponent is on the classpath, that wires
 * Kafka-backed publishing and subscribing of FusionCrudEvent messages. Both beans take the
 * application name from spring.application.name and a JSON mapper from indexObjectMapper. The
 * subscriber reads one topic and the publisher writes a different one.
 */
package com.ixsadex.apollo.pipeline.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.models.FusionCrudEvent;
import com.ixsadex.cloud.messaging.crudevents.EventPublisher;
import com.ixsadex.cloud.messaging.crudevents.EventSubscriber;
import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.cloud.messaging.kafka.KafkaEventPublisher;
import com.ixsadex.cloud.messaging.kafka.KafkaEventSubscriber;
import com.ixsadex.messaging.schema.context.ContextModule;

import java.util.concurrent.ScheduledExecutorService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(KafkaComponent.class)
public class FusionCrudEventConfiguration {
  /**
   * Being a static bean method, the direct calls below are not routed through the Spring
   * container, so each call builds a new mapper with these settings.
   */
  @Bean(name = "indexObjectMapper")
  public static ObjectMapper indexObjectMapper() {
    ObjectMapper mapper = ObjectMapperFactory.create(null);
    // Serializing an object that has no serializable properties then throws instead of writing an
    // empty JSON object.
    mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, true);
    mapper.registerModule(new ContextModule());
    return mapper;
  }

  @Bean
  public EventSubscriber<FusionCrudEvent> fusionCrudEventEventSubscriber(KafkaComponent kafkaComponent,
                                                                         ScheduledExecutorService executorService,
                                                                         @Value("${spring.application.name}") String appName) {
    // Reads the notification topic, decodes each message into FusionCrudEvent with the mapper, and
    // uses the shared scheduled executor.
    return new KafkaEventSubscriber<>(kafkaComponent, "fusion.system.crud_events_notification", indexObjectMapper(),
        executorService, appName, false, FusionCrudEvent.class);
  }

  @Bean
  public EventPublisher<FusionCrudEvent> fusionCrudEventEventPublisher(KafkaComponent kafkaComponent,
                                                                       @Value("${spring.application.name}") String appName) {
    // Writes to the crud_events topic, which differs from the notification topic the subscriber
    // reads.
    return new KafkaEventPublisher<>(kafkaComponent, "fusion.system.crud_events", appName,
        indexObjectMapper());
  }

}
