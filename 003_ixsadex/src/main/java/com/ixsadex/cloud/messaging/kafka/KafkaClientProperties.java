/*
 * Holds the settings bound under the kafka prefix and turns them into java.util.Properties for
 * Kafka admin, producer and consumer clients, and into NewTopic definitions. Each create method
 * walks the option names that the client's ConfigDef declares. For each name it copies a value
 * from the most specific map that has one. If no map set bootstrap.servers, it falls back to
 * bootstrapServers. prepareNewTopic starts from the default partitions and replication factor,
 * then applies the first topics entry whose name pattern matches, keeping only options that
 * TopicConfig declares. The static helpers add the namespace prefix and supply a random
 * per-process suffix.
 */
package com.ixsadex.cloud.messaging.kafka;

import com.ixsadex.cloud.error.FusionException;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.config.TopicConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "kafka")
public class KafkaClientProperties {
	public static final String Namespace = "fusion";
	private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private static final String ReplicationFactorKey = "replication.factor";
	private static final String NameKey = "name";
	private static final String PartitionsKey = "partitions";
	/**
	 * Built once when the class loads, as a dash plus six random letters. It is public and
	 * non-final, so other code may replace it; getRandomServiceSuffix falls back only when it is
	 * null or empty.
	 */
	public static String RandomSuffix = "-" + RandomStringUtils.randomAlphabetic(6);
	private boolean enabled = true;
	private String bootstrapServers;
	/**
	 * These maps start as empty immutable maps, so the create methods can call containsKey without
	 * null checks when nothing is bound.
	 */
	private Map<String, String> properties = Collections.emptyMap();
	private Map<String, String> producer = Collections.emptyMap();
	private Map<String, String> admin = Collections.emptyMap();
	private Map<String, String> consumer = Collections.emptyMap();
	/**
	 * Outer key is the name passed to createProducerProperties or createConsumerProperties; the
	 * inner map holds client options that win over the producer, consumer and shared maps.
	 */
	private MapWrapper named = new MapWrapper();
	/**
	 * Each entry is one topic rule: name holds a regular expression, partitions and
	 * replication.factor are parsed as numbers, and any other key must be a TopicConfig option.
	 */
	private List<Map<String, String>> topics = Collections.emptyList();
	/**
	 * prepareNewTopic passes -1 to NewTopic when neither this default nor a matching rule gives a
	 * value.
	 */
	private short defaultReplicationFactor = -1;
	private int defaultPartitions = -1;
	private Duration pollTimeout = Duration.ofSeconds(10L);

	/**
	 * "orders" becomes "fusion.orders", while "fusion.orders" is returned unchanged.
	 */
	public static String addNamespace(String topic) {
		if (topic.startsWith(Namespace + ".")) {
			return topic;
		}
		return Namespace + "." + topic;
	}

	/**
	 * Collects the values of static fields whose names end in _CONFIG, which for TopicConfig are
	 * the topic option names. field.get ignores its argument for static fields, and a field that
	 * cannot be read is logged at debug and skipped.
	 */
	public static Set<String> getConfigOptionsFrom(Class klass) {
		final Field[] declaredFields = klass.getDeclaredFields();
		Set<String> configValues = new HashSet<>();
		for (final Field field : declaredFields) {
			if (Modifier.isStatic(field.getModifiers())
							&& field.getName().endsWith("_CONFIG")) {
				try {
					configValues.add(field.get(klass).toString());
				} catch (IllegalAccessException e) {
					log.debug("Getting value of field from class {} failed.", klass, e);
				}
			}
		}
		return configValues;
	}

	public Duration getPollTimeout() {
		return pollTimeout;
	}

	public void setPollTimeout(Duration pollTimeout) {
		this.pollTimeout = pollTimeout;
	}

	public short getDefaultReplicationFactor() {
		return defaultReplicationFactor;
	}

	public void setDefaultReplicationFactor(short defaultReplicationFactor) {
		this.defaultReplicationFactor = defaultReplicationFactor;
	}

	public int getDefaultPartitions() {
		return defaultPartitions;
	}

	public void setDefaultPartitions(int defaultPartitions) {
		this.defaultPartitions = defaultPartitions;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public Map<String, String> getProducer() {
		return producer;
	}

	public Map<String, String> getAdmin() {
		return admin;
	}

	public void setProducer(Map<String, String> producer) {
		this.producer = producer;
	}

	public void setAdmin(Map<String, String> admin) {
		this.admin = admin;
	}

	public Map<String, String> getConsumer() {
		return consumer;
	}

	public void setConsumer(Map<String, String> consumer) {
		this.consumer = consumer;
	}

	public Properties createProducerProperties() {
		return createProducerProperties(null);
	}

	public Properties createAdminProperties() {
		Properties props = new Properties();
		// Only option names the admin client declares are copied, so any other key in the maps is
		// dropped; admin values win over shared properties.
		AdminClientConfig.configDef().names().stream().forEach(p -> {
			if (getAdmin().containsKey(p)) {
				props.put(p, getAdmin().get(p));
			} else if (getProperties().containsKey(p)) {
				props.put(p, getProperties().get(p));
			}
		});

		// An explicit bootstrap.servers in a map takes precedence over kafka.bootstrap-servers;
		// with neither set, building fails with FusionException.
		if (!props.containsKey("bootstrap.servers")) {
			if (getBootstrapServers() == null) {
				throw new FusionException("Property kafka.bootstrap-servers is not configured");
			}

			props.put("bootstrap.servers", getBootstrapServers());
		}

		return props;
	}

	public Properties createProducerProperties(String name) {
		Properties props = new Properties();
		ProducerConfig.configDef().names().stream().forEach(p -> {
			// Precedence per option is the named map for this name, then producer, then shared
			// properties. For example, acks set to all in named.orders and to 1 in producer yields
			// all for name orders and 1 for any other name or for null.
			if (name != null && getNamed().containsKey(name) && getNamed().get(name).containsKey(p)) {
				props.put(p, getNamed().get(name).get(p));
			} else if (getProducer().containsKey(p)) {
				props.put(p, getProducer().get(p));
			} else if (getProperties().containsKey(p)) {
				props.put(p, getProperties().get(p));
			}
		});
		if (!props.containsKey("bootstrap.servers")) {
			if (getBootstrapServers() == null) {
				throw new FusionException("Property kafka.bootstrap-servers is not configured");
			}

			props.put("bootstrap.servers", getBootstrapServers());
		}

		return props;
	}

	public Properties createConsumerProperties() {
		return createConsumerProperties(null);
	}

	public Properties createConsumerProperties(String name) {
		Properties props = new Properties();
		ConsumerConfig.configDef().names().stream().forEach(p -> {
			// Same three-level precedence as the producer side, with the consumer map in the
			// middle.
			if (name != null && getNamed().containsKey(name) && getNamed().get(name).containsKey(p)) {
				props.put(p, getNamed().get(name).get(p));
			} else if (getConsumer().containsKey(p)) {
				props.put(p, getConsumer().get(p));
			} else if (getProperties().containsKey(p)) {
				props.put(p, getProperties().get(p));
			}
		});
		if (!props.containsKey("bootstrap.servers")) {
			if (getBootstrapServers() == null) {
				throw new FusionException("Property kafka.bootstrap-servers is not configured");
			}

			props.put("bootstrap.servers", getBootstrapServers());
		}

		return props;
	}

	public Map<String, Map<String, String>> getNamed() {
		return named;
	}

	void setNamed(MapWrapper named) {
		this.named = named;
	}

	public String getBootstrapServers() {
		return bootstrapServers;
	}

	public void setBootstrapServers(String bootstrapServers) {
		this.bootstrapServers = bootstrapServers;
	}

	public List<Map<String, String>> getTopics() {
		return topics;
	}

	public void setTopics(List<Map<String, String>> topics) {
		this.topics = topics;
	}

	public NewTopic prepareNewTopic(String name) {
		return prepareNewTopic(name, (short) -1);
	}

	/**
	 * A maxReplicationFactor of zero or less turns the cap off; the one-argument overload passes
	 * -1.
	 */
	public NewTopic prepareNewTopic(String name, short maxReplicationFactor) {
		short replication = getDefaultReplicationFactor();
		int partitionsNumber = getDefaultPartitions();
		// Picks the first entry, in list order, whose regex matches the whole topic name. For
		// example, rule name "fusion\\..*" matches "fusion.logs" but not "logs". An invalid regex
		// throws PatternSyntaxException out of this method.
		Optional<Map<String, String>> configs =
						getTopics().stream().filter(e -> e.get(NameKey) != null).filter(e -> Pattern.compile(e.get(NameKey)).matcher(name).matches()).findFirst();

		//Find if there is specific configuration in application.yaml for this topic and overwrite them if so
		if (configs.isPresent()) {

			try {
				if (configs.get().containsKey(ReplicationFactorKey)) {
					// A value that fails to parse is logged and the default is kept; the cap below
					// still applies to it.
					replication = Short.parseShort(configs.get().get(ReplicationFactorKey));
				}
			} catch (Exception e) {
				log.warn("replication key in topics {} is not a number", configs.get().get(NameKey));
			}

			// The cap runs only when a rule matched, and it also covers a default value; e.g.
			// replication 3 with max 2 becomes 2.
			if (maxReplicationFactor > 0 && replication > maxReplicationFactor) {
				log.warn("Requested replication factor {} for topic {} is larger than number of available brokers {}." +
								" Replication will be limited to number of brokers.", replication, name, maxReplicationFactor);
				replication = maxReplicationFactor;
			}

			try {
				if (configs.get().containsKey(PartitionsKey)) {
					partitionsNumber = Integer.parseInt(configs.get().get(PartitionsKey));
				}
			} catch (Exception e) {
				log.warn("partitions key in topics {} is not a number", configs.get().get(NameKey));
			}
		}

		// partitionsNumber and replication are still -1 here when neither the defaults nor a rule
		// set them.
		final NewTopic newTopic = new NewTopic(name, partitionsNumber, replication);
		if (configs.isPresent()) {
			//Find configuration for this topic in the tree of configurations and add them to newTopic
			final Set<String> validOptions = getConfigOptionsFrom(TopicConfig.class);
			// Strips the three structural keys, then drops and warns about keys TopicConfig does
			// not declare, so such keys never reach NewTopic.configs.
			final Map<String, String> topicConfigs = configs.get().entrySet().stream()
							.filter(e -> !(e.getKey().equals(PartitionsKey) || e.getKey().equals(ReplicationFactorKey) || e.getKey().equals(NameKey)))
							.filter(e -> {
								final boolean result = validOptions.contains(e.getKey());
								if (!result) {
									log.warn("Configuration parameter {} of topic {} is not valid and will be ignored", e, name);
								}
								return result;
							})
							.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
			newTopic.configs(topicConfigs);
		}
		return newTopic;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the same shared suffix on every call while it is non-empty; only if it has been
	 * cleared does each call produce a new six-letter value.
	 */
	public String getRandomServiceSuffix() {
		if(StringUtils.isNotEmpty(RandomSuffix)) {
			return RandomSuffix;
		}

		return RandomStringUtils.randomAlphabetic(6);
	}

	/**
	 * Concrete HashMap subtype holding the per-name option maps; getNamed exposes it only as a
	 * plain Map.
	 */
	static class MapWrapper extends HashMap<String, Map<String, String>> {
	}
}
