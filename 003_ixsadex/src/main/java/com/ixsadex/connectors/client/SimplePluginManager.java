package com.ixsadex.connectors.client;

import com.ixsadex.connectors.client.resource.FeignBlobResourceClient;
import com.ixsadex.connectors.plugin.api.Connector;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the connector plug-ins of a folder: each jar gets its own class loader, each Connector it
 * lists in META-INF/services is registered, and all are unregistered again on stop.
 */
public class SimplePluginManager {
  private static final Logger logger = LoggerFactory.getLogger(SimplePluginManager.class);
  private final Path pluginPath;
  private final ClientConnectorRegistry registry;
  private final FeignBlobResourceClient blobResourceClient;
  private final List<Connector> connectors = new ArrayList<>();
  private final List<URLClassLoader> loaders = new ArrayList<>();

  public SimplePluginManager(Path pluginPath, ClientConnectorRegistry registry, FeignBlobResourceClient blobResourceClient) {
    this.pluginPath = pluginPath;
    this.registry = registry;
    this.blobResourceClient = blobResourceClient;
  }

  public synchronized void start() {
    logger.info("Loading plug-ins from {}", pluginPath.toAbsolutePath());
    try (DirectoryStream<Path> jars = Files.newDirectoryStream(pluginPath, "*.jar")) {
      for (Path jar : jars) {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, SimplePluginManager.class.getClassLoader());
        loaders.add(loader);
        // The host's own class path is searched too; only the jar's connectors are its plug-ins.
        ServiceLoader.load(Connector.class, loader).stream()
            .filter(provider -> provider.type().getClassLoader() == loader)
            .forEach(provider -> {
              Connector connector = provider.get();
              logger.info("Plug-in {} provides connector type {}", jar.getFileName(), connector.getType());
              connectors.add(connector);
              registry.register(connector);
            });
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot load the plug-ins of " + pluginPath, e);
    }
  }

  public synchronized void stop() {
    connectors.forEach(registry::unregister);
    connectors.clear();
    for (URLClassLoader loader : loaders) {
      try {
        loader.close();
      } catch (IOException e) {
        logger.warn("Cannot close the class loader of a plug-in", e);
      }
    }
    loaders.clear();
  }
}
