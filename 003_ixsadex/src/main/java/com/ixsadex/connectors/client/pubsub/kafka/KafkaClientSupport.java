/*
 * Creates and caches Kafka consumers and producers for the client side of plugin traffic, and
 * hands out their Flux or sink. Requests and broadcasts are keyed by plugin type, fetch inputs and
 * fetch outputs by config id, and replies and notifications by a fixed key each. start() must run
 * first, because the six cache fields stay null until initProducersAndConsumers assigns them. Each
 * client is built lazily the first time its key is looked up, and it receives a KafkaCacheHandler
 * holding its own cache and key. stop() invalidates and then cleans up every cache; each cache was
 * built with a shutdown function for its kind of client.
 */
package com.ixsadex.connectors.client.pubsub.kafka;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.KafkaFluxConsumer;
import com.ixsadex.connectors.client.pubsub.kafka.reactor.KafkaSinkProducer;
import com.ixsadex.connectors.client.pubsub.kafka.serdes.ApiCallDeserializer;
import com.ixsadex.connectors.client.pubsub.kafka.serdes.PluginCallSerializer;
import com.ixsadex.connectors.client.pubsub.kafka.topics.KafkaTopicName;
import com.ixsadex.connectors.client.pubsub.kafka.topics.KafkaTopics;
import com.ixsadex.connectors.client.pubsub.kafka.util.KafkaSupportUtil;
import com.ixsadex.connectors.plugin.RuntimeContext;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.PluginCall;

import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;

import static org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_OFFSET_RESET_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.CLIENT_ID_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_ID_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG;

/**
 * Handles the client side of interacting with Kafka for getting and sending plugin calls.
 */
public class KafkaClientSupport {
  private static final Logger logger = LoggerFactory.getLogger(KafkaClientSupport.class);
  /**
   * This is the single key that getReplySink looks up in replyProducers, so at most one reply
   * producer exists.
   */
  private static final String REPLIES_KEY = "replies";
  /**
   * This is the single key that getNotificationSink looks up in notificationsProducers.
   */
  private static final String NOTIFICATION_KEY = "notifications";

  private final RuntimeContext runtimeContext;
  private final KafkaComponent<KafkaProperties> kafkaComponent;
  private LoadingCache<String, KafkaFluxConsumer<ApiCall>> requestConsumers;
  private LoadingCache<String, KafkaSinkProducer<PluginCall>> fetchOutputProducers;
  private LoadingCache<String, KafkaFluxConsumer<ApiCall>> broadcastConsumers;
  private LoadingCache<String, KafkaFluxConsumer<ApiCall>> fetchInputConsumers;
  private LoadingCache<String, KafkaSinkProducer<PluginCall>> replyProducers;
  private LoadingCache<String, KafkaSinkProducer<PluginCall>> notificationsProducers;

  public KafkaClientSupport(RuntimeContext runtimeContext, KafkaComponent<KafkaProperties> kafkaComponent) {
    this.runtimeContext = runtimeContext;
    this.kafkaComponent = kafkaComponent;
  }

  @PostConstruct
  public void start(){
    logger.info("Starting");
    initProducersAndConsumers();
  }


  @PreDestroy
  public void stop() {
    logger.info("Stopping");
    requestConsumers.invalidateAll();
    requestConsumers.cleanUp();
    fetchOutputProducers.invalidateAll();
    fetchOutputProducers.cleanUp();
    broadcastConsumers.invalidateAll();
    broadcastConsumers.cleanUp();
    fetchInputConsumers.invalidateAll();
    fetchInputConsumers.cleanUp();
    replyProducers.invalidateAll();
    replyProducers.cleanUp();
    notificationsProducers.invalidateAll();
    notificationsProducers.cleanUp();
  }

  private void initProducersAndConsumers() {
    // Each loader below passes its own cache field to a KafkaCacheHandler. That works because
    // loaders run only on a later get(), after all six fields have been assigned here.
    requestConsumers = KafkaSupportUtil.createConsumerCache(this::createRequestConsumers, KafkaSupportUtil::shutdownConsumer);
    fetchOutputProducers = KafkaSupportUtil.createProducersCache(this::createFetchOutputProducers, KafkaSupportUtil::shutdownProducer);
    broadcastConsumers = KafkaSupportUtil.createConsumerCache(this::createBroadcastConsumers, KafkaSupportUtil::shutdownConsumer);
    fetchInputConsumers = KafkaSupportUtil.createConsumerCache(this::createFetchInputConsumers, KafkaSupportUtil::shutdownConsumer);
    replyProducers = KafkaSupportUtil.createProducersCache(this::createReplyProducers, KafkaSupportUtil::shutdownProducer);
    notificationsProducers = KafkaSupportUtil.createProducersCache(this::createNotificationsProducers, KafkaSupportUtil::shutdownProducer);
  }

  private KafkaFluxConsumer<ApiCall> createRequestConsumers(String pluginType){
    KafkaTopicName topicName = KafkaTopics.createRequestKafkaTopicName(kafkaComponent.getConfig().getConnectorsNamespace(), pluginType);
    Properties props = kafkaComponent.getConfig().createConsumerProperties("server-requests");
    props.put(KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getCanonicalName());
    props.put(VALUE_DESERIALIZER_CLASS_CONFIG, ApiCallDeserializer.class.getCanonicalName());
    // The group id has no runtime id in it, so every runtime instance joins the same group. Kafka
    // then splits the topic's partitions among them, and each request reaches only one instance.
    props.put(GROUP_ID_CONFIG, topicName.getLocalName() + "-consumer");
    props.put(CLIENT_ID_CONFIG, KafkaSupportUtil.createConsumerClientId(topicName, "requests-consumer", runtimeContext.getId()));
    // Auto-commit is off, so the Kafka client never commits offsets by itself. With "latest", a
    // group that has no committed offset starts at the end of the topic and skips earlier records.
    props.put(ENABLE_AUTO_COMMIT_CONFIG, false);
    props.put(AUTO_OFFSET_RESET_CONFIG, "latest");
    // The name joins prefix and type with no separator: plugin type "foo" gives
    // "server-requestsfoo".
    KafkaFluxConsumer<ApiCall> consumer = new KafkaFluxConsumer<>(kafkaComponent, topicName.toString(), props, "server-requests" + pluginType);
    consumer.setCacheHandler(new KafkaCacheHandler<>(requestConsumers, pluginType));
    return consumer;
  }

  private KafkaSinkProducer<PluginCall> createFetchOutputProducers(String configId){
    KafkaTopicName topicName = KafkaTopics.createFetchOutputKafkaTopicName(kafkaComponent.getConfig().getConnectorsNamespace(), configId);
    Properties props = kafkaComponent.getConfig().createProducerProperties("fetch-outputs");
    props.put(CLIENT_ID_CONFIG, KafkaSupportUtil.createProducerClientId(topicName, "fetch-output-producer", runtimeContext.getId()));
    props.put(VALUE_SERIALIZER_CLASS_CONFIG, PluginCallSerializer.class.getCanonicalName());
    props.put(KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getCanonicalName());
    KafkaSinkProducer<PluginCall> producer = new KafkaSinkProducer<>(kafkaComponent, topicName.getTopic(), props);
    // The topic depends on configId, so each config id gets its own producer and topic.
    producer.setCacheHandler(new KafkaCacheHandler<>(fetchOutputProducers, configId));
    return producer;
  }

  private KafkaFluxConsumer<ApiCall> createBroadcastConsumers(String pluginType){
    KafkaTopicName topicName = KafkaTopics.createBroadcastKafkaTopicName(kafkaComponent.getConfig().getConnectorsNamespace(), pluginType);
    Properties props = kafkaComponent.getConfig().createConsumerProperties("server-broadcasts");
    props.put(KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getCanonicalName());
    props.put(VALUE_DESERIALIZER_CLASS_CONFIG, ApiCallDeserializer.class.getCanonicalName());
    // Adding runtimeContext.getId() gives each runtime instance its own group. Every instance
    // therefore reads every broadcast record, unlike request consumers, which share one group.
    props.put(GROUP_ID_CONFIG, topicName.getLocalName() + "-consume-" + runtimeContext.getId());
    props.put(CLIENT_ID_CONFIG, KafkaSupportUtil.createConsumerClientId(topicName, "broadcasts-consumer",runtimeContext.getId()));
    props.put(ENABLE_AUTO_COMMIT_CONFIG, false);
    props.put(AUTO_OFFSET_RESET_CONFIG, "latest");
    KafkaFluxConsumer<ApiCall> consumer = new KafkaFluxConsumer<>(kafkaComponent, topicName.toString(), props, "server-broadcasts" + pluginType);
    consumer.setCacheHandler(new KafkaCacheHandler<>(broadcastConsumers, pluginType));
    return consumer;
  }

  private KafkaFluxConsumer<ApiCall> createFetchInputConsumers(String configId){
    KafkaTopicName topicName = KafkaTopics.createFetchInputKafkaTopicName(kafkaComponent.getConfig().getConnectorsNamespace(), configId);
    // The properties come from the public static helper below, with the runtime id as the last
    // argument.
    Properties props = getFetchInputsConsumerProps(kafkaComponent, topicName, runtimeContext.getId());
    KafkaFluxConsumer<ApiCall> consumer = new KafkaFluxConsumer<>(kafkaComponent, topicName.toString(), props, "server-fetch-input" + configId);
    consumer.setCacheHandler(new KafkaCacheHandler<>(fetchInputConsumers, configId));
    return consumer;
  }

  /**
   * Builds consumer properties for a fetch-input topic. The clientId parameter only feeds
   * createConsumerClientId. The group id is "<localName>-consumer", with no caller id in it, so
   * consumers of one topic that use these properties share a group. Auto-commit is off and offset
   * reset is "latest", as for requests.
   */
  public static Properties getFetchInputsConsumerProps(KafkaComponent<KafkaProperties> kafkaComponent, KafkaTopicName topicName, String clientId) {
    Properties props = kafkaComponent.getConfig().createConsumerProperties("server-fetch-input");
    props.put(KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getCanonicalName());
    props.put(VALUE_DESERIALIZER_CLASS_CONFIG, ApiCallDeserializer.class.getCanonicalName());
    props.put(GROUP_ID_CONFIG, topicName.getLocalName() + "-consumer");
    props.put(CLIENT_ID_CONFIG, KafkaSupportUtil.createConsumerClientId(topicName, "fetch-input-consumer", clientId));
    props.put(ENABLE_AUTO_COMMIT_CONFIG, false);
    props.put(AUTO_OFFSET_RESET_CONFIG, "latest");
    return props;
  }

  /**
   * replyId is not used: the topic depends only on the namespace, and the handler always gets
   * REPLIES_KEY.
   */
  private KafkaSinkProducer<PluginCall> createReplyProducers(String replyId){
    KafkaTopicName topicName = KafkaTopics.createReplyKafkaTopicName(kafkaComponent.getConfig().getConnectorsNamespace());
    Properties props = kafkaComponent.getConfig().createProducerProperties("plugin-replies");
    props.put(CLIENT_ID_CONFIG, KafkaSupportUtil.createProducerClientId(topicName, "reply-producer", runtimeContext.getId()));
    props.put(VALUE_SERIALIZER_CLASS_CONFIG, PluginCallSerializer.class.getCanonicalName());
    props.put(KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getCanonicalName());
    KafkaSinkProducer<PluginCall> producer = new KafkaSinkProducer<>(kafkaComponent, topicName.getTopic(), props);
    producer.setCacheHandler(new KafkaCacheHandler<>(replyProducers, REPLIES_KEY));
    return producer;
  }

  /**
   * The parameter is ignored: the topic depends only on the namespace, and the handler gets
   * NOTIFICATION_KEY.
   */
  private KafkaSinkProducer<PluginCall> createNotificationsProducers(String __){
    KafkaTopicName topicName = KafkaTopics.createNotificationsKafkaTopicName(kafkaComponent.getConfig().getConnectorsNamespace());
    Properties props = kafkaComponent.getConfig().createProducerProperties("plugin-notifications");
    props.put(CLIENT_ID_CONFIG, KafkaSupportUtil.createProducerClientId(topicName, "notifications-producer", runtimeContext.getId()));
    props.put(VALUE_SERIALIZER_CLASS_CONFIG, PluginCallSerializer.class.getCanonicalName());
    props.put(KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getCanonicalName());
    KafkaSinkProducer<PluginCall> producer = new KafkaSinkProducer<>(kafkaComponent, topicName.getTopic(), props);
    producer.setCacheHandler(new KafkaCacheHandler<>(notificationsProducers, NOTIFICATION_KEY));
    return producer;
  }

  /**
   * The cache lookup runs each time the returned function is applied, not when this method is
   * called. The first call for a config id creates its consumer; later calls reuse that consumer's
   * Flux and add per-record trace logging.
   */
  public Function<String, Flux<ApiCall>> getFetchInputProvider(){
    return configId -> {
      KafkaFluxConsumer<ApiCall> fluxConsumer = Objects.requireNonNull(fetchInputConsumers.get(configId));
      return fluxConsumer.getFlux().doOnNext(__ -> logger.trace("Received fetch-input from Kafka for configId={}", configId));
    };
  }

  public Flux<ApiCall> getBroadcasts(String connectorType){
    // requireNonNull turns a null load into a NullPointerException. The loaders shown never return
    // null.
    KafkaFluxConsumer<ApiCall> kafkaFluxConsumer = Objects.requireNonNull(broadcastConsumers.get(connectorType));
    // Only fetcher start/stop requests and config event notifications pass. share() lets all
    // subscribers use one upstream subscription, which starts with the first subscriber and is
    // cancelled when the last one cancels.
    return kafkaFluxConsumer.getFlux()
        .filter(apiCall -> apiCall.hasFetcherStartReq() || apiCall.hasFetcherStopReq() || apiCall.hasConfigEventNotification())
        .share();
  }

  public Function<String, Sinks.Many<PluginCall>> getFetchOutputSinkProvider(){
    // Like the fetch-input provider, this looks up the cache for each config id when the function
    // is applied, creating the producer on first use.
    return configId -> Objects.requireNonNull(fetchOutputProducers.get(configId)).getSink();
  }

  public Flux<ApiCall> getRequests(String connectorType){
    KafkaFluxConsumer<ApiCall> kafkaFluxConsumer = Objects.requireNonNull(requestConsumers.get(connectorType));
    // This filter is the exact complement of the one in getBroadcasts, so getRequests drops
    // fetcher start/stop requests and config event notifications even if they arrive on the
    // request topic.
    return kafkaFluxConsumer.getFlux()
        .filter(apiCall -> !apiCall.hasFetcherStartReq() && !apiCall.hasFetcherStopReq() && !apiCall.hasConfigEventNotification())
        .share();
  }

  public Sinks.Many<PluginCall> getReplySink(){
    // The first call creates the single reply producer; later calls return the sink of that same
    // cached producer.
    return Objects.requireNonNull(replyProducers.get(REPLIES_KEY)).getSink();
  }

  public Sinks.Many<PluginCall> getNotificationSink(){
    // Always looks up the fixed NOTIFICATION_KEY, so every caller gets the sink of one shared
    // notifications producer.
    return Objects.requireNonNull(notificationsProducers.get(NOTIFICATION_KEY)).getSink();
  }
}
