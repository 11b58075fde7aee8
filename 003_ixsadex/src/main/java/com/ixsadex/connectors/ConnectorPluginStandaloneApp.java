/*
 * Runs a standalone connector plugin host without a web server. main checks the arguments, puts
 * the bundled application.yaml ahead of the user's YAML file and starts Spring. Construction
 * decrypts the configured proxy passwords, or in encrypt mode prints their encrypted forms and
 * halts. setApplicationContext copies bridge settings and gRPC credentials into the Kafka
 * component and may run a bridge connectivity test and halt. It then builds a SimplePluginManager
 * over the plugin path with a Feign blob client, registers its stop as the gRPC recovery hook and
 * starts it. The parsing client bean returns an error for every call.
 */
package com.ixsadex.connectors;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.client.AsyncParsingClient;
import com.ixsadex.connectors.client.ClientConnectorRegistry;
import com.ixsadex.connectors.client.PluginClientConfig;
import com.ixsadex.connectors.client.SimplePluginManager;
import com.ixsadex.connectors.client.core.FeignBlobsClient;
import com.ixsadex.connectors.client.feign.FeignBlobsClientDriver;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaConfiguration;
import com.ixsadex.connectors.client.pubsub.kafka.KafkaProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.TestBridgeCommunication;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.config.KafkaBridgeProperties;
import com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.GRPCCallRecoveryManager;
import com.ixsadex.connectors.client.resource.FeignBlobResourceClient;
import com.ixsadex.connectors.config.RemotePluginConfiguration;

import feign.Contract;
import feign.Feign;
import feign.auth.BasicAuthRequestInterceptor;
import feign.codec.Decoder;
import feign.codec.Encoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.FeignClientsConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;

import reactor.core.publisher.Mono;

/**
 * Kafka auto-configuration is excluded and KafkaConfiguration is imported instead. The scan skips
 * the client.core package, so FeignBlobsClient is created by hand in setApplicationContext.
 */
@SpringBootApplication
@EnableAutoConfiguration(exclude = {KafkaAutoConfiguration.class})
@ComponentScan(basePackages = { "com.ixsadex.connectors" },
			   excludeFilters = {@ComponentScan.Filter(type = FilterType.ASPECTJ, pattern = "com.ixsadex.connectors.client.core.*")})
@Import({ RemotePluginConfiguration.class, KafkaConfiguration.class, PluginClientConfig.class, FeignClientsConfiguration.class })
public class ConnectorPluginStandaloneApp implements ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(ConnectorPluginStandaloneApp.class);

	// Debug property used to run a connectivity test on the bridge and exit the application
	private static final String CONNECTIVITY_TEST_PROPERTY = "standalone.connector.connectivity.test";
	// Debug property used to encrypt the passwords and exit the application - good for first-run only
	private static final String ENCRYPT_PASSWORD_PROPERTY = "standalone.connector.encrypt.password";

	KafkaComponent<KafkaProperties> kafkaComponent;
	RemotePluginConfiguration remotePluginConfig;

	// The nested bridge properties are mapped first, and passwords are handled here. That way they
	// are already decrypted before the bean methods or setApplicationContext read them. In encrypt
	// mode the constructor never returns, because handlePasswords halts the JVM.
	ConnectorPluginStandaloneApp(
		KafkaComponent<KafkaProperties> kafkaComponent,
		RemotePluginConfiguration remotePluginConfig) {
		this.kafkaComponent = kafkaComponent;
		this.remotePluginConfig = remotePluginConfig;
		this.remotePluginConfig.getKafkaBridge().mapNestedProps();

		handlePasswords();
	}

	public static void main(String[] args) {
		System.out.println("For help use: 'java -jar connector-plugin-standalone.jar --help'");

		validateArgs(args);

		// validateArgs guarantees at least one argument, and the first one is taken as the YAML
		// path. For example, "config.yaml" becomes
		// "--spring.config.location=classpath:/application.yaml,config.yaml", so the bundled
		// defaults load along with the user file.
		args[0] = "--spring.config.location=classpath:/application.yaml," + args[0];

		new SpringApplicationBuilder(ConnectorPluginStandaloneApp.class).web(WebApplicationType.NONE).run(args);
	}

	// Prints usage and exits when there are no arguments, or when any argument contains --help,
	// even as part of a longer argument.
	public static void validateArgs(String[] args) {
		if (args.length == 0) {
			showUsage();
		}
		Arrays.stream(args).forEach(arg -> {
			if (arg.contains("--help")) {
				showUsage();
			}
		});
	}

	private static void showUsage() {
		System.out.println("USAGE: java -jar connector-plugin-standalone.jar [YAML_CONFIG_FILE] \n" +
							   " YAML_CONFIG_FILE = Config yaml file.\n" +
							   " e.g. java -jar connector-plugin-standalone.jar config.yaml");

		System.out.println("-------------------------------------");
		System.out.println("Example yaml config file:");
		System.out.println("-------------------------------------");
		System.out.println(fileToString("example-config.yaml"));

		System.out.println("-------------------------------------");
		System.out.println("\nYAML specification:");
		System.out.println("-------------------------------------");
		System.out.println(fileToString("META-INF/spring-configuration-metadata.json"));

		// Exit status is 1 both for --help and for missing arguments.
		System.exit(1);
	}

	// Reads a classpath resource as UTF-8, with lines joined by newlines and no trailing one. For
	// a missing resource with assertions on, an AssertionError propagates. With assertions off,
	// the null stream fails in the reader and is rethrown as a RuntimeException naming the file.
	private static String fileToString(String fileName) {
		// Reading InputStream
		try (InputStream is = ConnectorPluginStandaloneApp.class.getClassLoader().getResourceAsStream(fileName)) {
			assert is != null;
			return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))
				.lines()
				.collect(Collectors.joining("\n"));
		} catch (Exception e) {
			throw new RuntimeException("error reading file " + fileName, e);
		}
	}

	@Bean
	public FeignBlobsClientDriver feignBlobsClientDriver(Decoder decoder, Encoder encoder, Contract contract) {
		// Targets the proxy URL with /api/blobs appended and sends basic auth with the proxy user.
		// The password is read as it stands after the constructor has run handlePasswords.
		return Feign.builder()
			.encoder(encoder)
			.decoder(decoder)
			.contract(contract)
			.requestInterceptor(new BasicAuthRequestInterceptor(remotePluginConfig.getProxy().getUser(),
				remotePluginConfig.getProxy().getPassword()))
			.target(FeignBlobsClientDriver.class, remotePluginConfig.getProxy().getUrl() + "/api/blobs");
	}

	@Bean
	public AsyncParsingClient parsingClient() {
		// Every method returns an error Mono, so callers see the failure only when they subscribe.
		return new AsyncParsingClient() {
			@Override
			public Mono<Void> putFile(PutFileRequest request, Supplier<InputStream> iss) {
				return Mono.error(new RuntimeException("Async Parsing Unsupported on Remote connectors"));
			}

			@Override
			public Mono<Void> deleteFileFromDatasource(String datasourceId, String id) {
				return Mono.error(new RuntimeException("Async Parsing Unsupported on Remote connectors"));
			}

			@Override
			public Mono<Void> deleteDatasource(String datasourceId) {
				return Mono.error(new RuntimeException("Async Parsing Unsupported on Remote connectors"));
			}
		};
	}

	// In encrypt mode this prints the encrypted form and returns; the clear text is not decrypted.
	// halt skips shutdown hooks, so a failure stops the JVM at once.
	private void handleFusionProxyPassword(RemotePluginConfiguration remotePluginConfig, String key) {
		if (Boolean.getBoolean(ENCRYPT_PASSWORD_PROPERTY)) {
			logger.info("Running encryption utility for the fusion proxy password...");
			String encrypted = null;
			try {
				encrypted = EncryptionUtility.encrypt(remotePluginConfig.getProxy().getPassword(), key);
			} catch (Throwable t) {
				logger.error("Failed to encrypt the fusion proxy password", t);
				Runtime.getRuntime().halt(1);
			}
			logger.info("Please replace the clear text of the fusion proxy password with the following encrypted password: {} ", encrypted);
			return;
		}

		try {
			// This runs on every normal start, so the configured value must already be in encrypted form
			// for the given key.
			remotePluginConfig.getProxy().setPassword(EncryptionUtility.decrypt(remotePluginConfig.getProxy().getPassword(), key));
		} catch (Throwable t) {
			logger.error("Failed to decrypt the fusion proxy password", t);
			Runtime.getRuntime().halt(1);
		}
	}

	private void handleProxyServerPassword(RemotePluginConfiguration remotePluginConfig, String key) {
		// Unlike the fusion proxy password, this one is optional: with none configured, both
		// encrypt mode and decryption skip it.
		if (remotePluginConfig.getKafkaBridge().getProxyPassword() == null) {
			return;
		}

		if (Boolean.getBoolean(ENCRYPT_PASSWORD_PROPERTY)) {
			logger.info("Running encryption utility for the proxy server password...");
			String encrypted = null;
			try {
				encrypted = EncryptionUtility.encrypt(remotePluginConfig.getKafkaBridge().getProxyPassword(), key);
			} catch (Throwable t) {
				logger.error("Failed to encrypt the proxy server password", t);
				Runtime.getRuntime().halt(1);
			}
			logger.info("Please replace the clear text of the kafka-bridge.proxy-server password with the following encrypted password: {} ", encrypted);
			return;
		}

		// Replaces the configured value with its decryption under the same key used for the fusion
		// proxy password; a failure halts with status 1.
		try {
			remotePluginConfig.getKafkaBridge().setProxyPassword(
				EncryptionUtility.decrypt(remotePluginConfig.getKafkaBridge().getProxyPassword(), key));
		} catch (Throwable t) {
			logger.error("Failed to decrypt the proxy server password", t);
			Runtime.getRuntime().halt(1);
		}
	}

	private void handlePasswords() {
		// The password encryption key is derived from the proxy user and the bridge target
		String key = remotePluginConfig.getProxy().getUser()
			+ remotePluginConfig.getKafkaBridge().getTarget();

		// Both handlers run before the halt below, so encrypt mode prints both encrypted passwords
		// in one run.
		handleFusionProxyPassword(remotePluginConfig, key);
		handleProxyServerPassword(remotePluginConfig, key);

		if (Boolean.getBoolean(ENCRYPT_PASSWORD_PROPERTY)) {
			Runtime.getRuntime().halt(0);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Spring calls this after construction, so the bridge properties built here get the proxy
		// user and the already-decrypted proxy password as gRPC credentials.
		kafkaComponent.getConfig()
			.createKafkaBridgeProperties(this.remotePluginConfig.getKafkaBridge());
		kafkaComponent.getConfig().getKafkaBridgeConfig().setGrpcFusionUser(remotePluginConfig.getProxy().getUser());
		kafkaComponent.getConfig().getKafkaBridgeConfig().setGrpcFusionPassword(remotePluginConfig.getProxy().getPassword());

		// If the bridge connectivity test property is enabled
		if (Boolean.getBoolean(CONNECTIVITY_TEST_PROPERTY)) {
			// In test mode, success halts with 0 and failure with 1, so plugins are never started.
			KafkaBridgeProperties bridgeProps = kafkaComponent.getConfig().getKafkaBridgeConfig();
			logger.info("Testing gRPC bridge connectivity with bridge properties: {}", bridgeProps);
			if (new TestBridgeCommunication(bridgeProps).testCommunication()) {
				logger.info("The bridge connection was tested successfully - halting with status 0");
				Runtime.getRuntime().halt(0);
			} else {
				logger.error("The bridge communication test failed - halting with status 1");
				Runtime.getRuntime().halt(1);
			}
		}

		// Set as a JVM-wide system property only when a suffix is configured, before the plugin
		// manager is created and started.
		remotePluginConfig.getPluginTypeSuffix()
			.ifPresent(s -> System.setProperty("plugin.type.suffix", s));

		Path path = Paths.get(remotePluginConfig.getPluginPath());

		FeignBlobsClientDriver blobsClientDriver = applicationContext.getBean(FeignBlobsClientDriver.class);
		// The blob resource client wraps the Feign driver bean. FeignBlobsClient lives in the
		// package excluded from scanning, so it is constructed here rather than injected.
		SimplePluginManager pluginManager = new SimplePluginManager(path,
			applicationContext.getBean(ClientConnectorRegistry.class),
			new FeignBlobResourceClient(new FeignBlobsClient(blobsClientDriver)));

		// Registered before start, so the recovery manager can stop the plugins as soon as they
		// are running; the hook has no result and returns null.
		GRPCCallRecoveryManager.setStopPlugin(() -> {
			pluginManager.stop();
			return null;
		});

		pluginManager.start();

		logger.info("Started!");
	}
}
