package com.ixsadex.connectors.plugin.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.ixsadex.fusion.connector.plugin.api.config.ConnectorConfig;
import com.ixsadex.fusion.connector.plugin.api.config.security.AccessControlConfig;
import com.ixsadex.fusion.connector.plugin.api.config.security.DynamicSecurityConfig;
import com.ixsadex.fusion.connector.plugin.api.config.security.StaticSecurityConfig;
import com.ixsadex.fusion.connector.plugin.api.plugin.ConnectorPlugin;
import com.ixsadex.fusion.schema.ModelGenerator;
import com.ixsadex.fusion.schema.SchemaGenerator;
import com.ixsadex.fusion.schema.types.ObjectType;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;

/**
 * Helper class with utility function about connector configuration
 */
public class ConnectorConfigHelper {

  public static final String ACCESS_CONTROL_HIERARCHY_COLLECTION_FORMAT = "%s_access_control_hierarchy";
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  public static final String CONNECTORS_PERSISTENT_STORE = "CONNECTORS_PERSISTENT_STORE";
  public static final String PERSISTENT_STORE_FOLDER_NAME = "persistent-store";

  private ConnectorConfigHelper() {}

  /**
   * Returns whether the connector type requires an user access control collection
   *
   * @param config connector configuration object
   * @return {@code true} iff the connector requires an access control collection
   */
  public static boolean requiresAccessControlCollection(ConnectorConfig config) {
    return config.properties() instanceof  StaticSecurityConfig ||
           config.properties() instanceof AccessControlConfig;
  }

  /**
   * Returns whether the connector type supports security trimming
   *
   * @param config connector configuration object
   * @return {@code true} iff the connector supports security trimming
   */
  public static boolean supportsSecurityTrimming(ConnectorConfig config) {
    return config.properties() instanceof StaticSecurityConfig ||
           config.properties() instanceof DynamicSecurityConfig;
  }

  /**
   * Returns whether the connector security trimming is enabled
   *
   * @param config connector configuration object
   * @return {@code true} iff the security trimming is enabled for this connector
   */
  public static boolean securityTrimmingIsEnabled(ConnectorConfig config) {
    if (!supportsSecurityTrimming(config)) {
      return false;
    }

    if (config.properties() instanceof  StaticSecurityConfig) {
      return ((StaticSecurityConfig) config.properties()).security().enabled();
    } else if (config.properties() instanceof DynamicSecurityConfig) {
      return ((DynamicSecurityConfig) config.properties()).security().enabled();
    }

    return false;
  }

  public static ConnectorConfig schematize(ConnectorConfig config, ObjectType schema) {
    return schematize(schema, config._data());
  }

  /**
   * Clones before schematizing and the three-argument overload clones again, so the config's data
   * is never mutated.
   */
  public static ConnectorConfig schematize(ConnectorConfig config, ConnectorPlugin connectorPlugin) {
    return schematize(getSchema(connectorPlugin), deepCloneUsingJson(config._data()));
  }

  /**
   * The data is copied through JSON first, so the generated model shares no mutable maps with the
   * caller.
   */
  public static ConnectorConfig schematize(ObjectType schema, Map<String, Object> data) {
    return ModelGenerator.generate(ConnectorConfig.class, schema, deepCloneUsingJson(data));
  }

  public static ObjectType getSchema(ConnectorPlugin connectorPlugin) {
    return SchemaGenerator.generate(connectorPlugin.getConfigClass(), connectorPlugin.getPluginTypeSuffix());
  }

  /**
   * Resolve the collectionId of the access control collection from the connector configuration
   *
   * @param config connector configuration object
   * @return the connector {@code collectionId}
   */
  public static String resolveAccessControlCollectionId(ConnectorConfig config) {
    return getAccessControlProperties(config)
        .map(accessControl -> Strings.isNullOrEmpty(accessControl.collectionId())
            ? String.format(ACCESS_CONTROL_HIERARCHY_COLLECTION_FORMAT, config.id())
            : accessControl.collectionId())
        .orElse(null);
  }

  /**
   * The system property wins over the environment variable; if both are empty the root-level
   * "persistent-store" folder is used. The directory is returned only if both the store and the
   * per-connector subfolder named by the config id already exist; nothing is created.
   */
  public static Optional<File> getConnectorPersistentDirectory(ConnectorConfig config) {
    String connectorsPersistentDirPath = System.getProperty(CONNECTORS_PERSISTENT_STORE,
        System.getenv(CONNECTORS_PERSISTENT_STORE));
    if (Strings.isNullOrEmpty(connectorsPersistentDirPath)) {
      connectorsPersistentDirPath = File.separator + PERSISTENT_STORE_FOLDER_NAME;
    }
    File connectorsPersistentDir = new File(connectorsPersistentDirPath);
    if (connectorsPersistentDir.exists()) {
      File connectorPersistentDir = new File(connectorsPersistentDir, config.id());
      if (connectorPersistentDir.exists()) {
        return Optional.of(connectorPersistentDir);
      }
    }
    return Optional.empty();
  }

  private static Optional<AccessControlConfig.Properties> getAccessControlProperties(ConnectorConfig config) {
    if (config.properties() instanceof  StaticSecurityConfig) {
      return Optional.of(((StaticSecurityConfig) config.properties()).security());
    } else if (config.properties() instanceof AccessControlConfig) {
      return Optional.of(((AccessControlConfig) config.properties()).security());
    }

    return Optional.empty();
  }

  /**
   * Deep-copies the map by writing it to JSON and reading it back.
   */
  private static Map deepCloneUsingJson(Map<String, Object> data) {
    TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {};

    try {
      return OBJECT_MAPPER.readValue(OBJECT_MAPPER.writeValueAsBytes(data), typeRef);
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

}
