package com.ixsadex.connectors.plugin.api;

import static com.ixsadex.connectors.plugin.api.ConnectorConfigHelper.getConnectorPersistentDirectory;
import static com.ixsadex.connectors.plugin.api.ConnectorConfigHelper.requiresAccessControlCollection;
import static com.ixsadex.connectors.plugin.api.ConnectorConfigHelper.resolveAccessControlCollectionId;
import static com.ixsadex.connectors.plugin.api.ConnectorConfigHelper.schematize;
import static com.ixsadex.connectors.plugin.api.ConnectorConfigHelper.securityTrimmingIsEnabled;
import static com.ixsadex.connectors.plugin.api.ConnectorConfigHelper.supportsSecurityTrimming;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsadex.fusion.connector.plugin.api.config.ConnectorConfig;
import com.ixsadex.fusion.connector.plugin.api.config.security.AccessControlConfig;
import com.ixsadex.fusion.connector.plugin.api.config.security.DynamicSecurityConfig;
import com.ixsadex.fusion.connector.plugin.api.config.security.StaticSecurityConfig;
import com.ixsadex.fusion.connector.plugin.api.plugin.ConnectorPlugin;
import com.ixsadex.fusion.schema.SchemaGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.Test;

public class ConnectorConfigHelperTest {
  interface StaticConf extends ConnectorConfig { Props properties(); interface Props extends StaticSecurityConfig {} }
  interface DynamicConf extends ConnectorConfig { Props properties(); interface Props extends DynamicSecurityConfig {} }
  interface AclConf extends ConnectorConfig { Props properties(); interface Props extends AccessControlConfig {} }
  interface PlainConf extends ConnectorConfig {}

  private static Map<String, Object> data(Object enabled, String collectionId) {
    Map<String, Object> security = new HashMap<>();
    security.put("enabled", enabled);
    security.put("collectionId", collectionId);
    return new HashMap<>(Map.of("id", "c1", "properties", Map.of("security", security)));
  }

  private static ConnectorConfig typed(Class<? extends ConnectorConfig> type, Map<String, Object> data) {
    return schematize(SchemaGenerator.generate(type, null), data);
  }

  @Test
  public void staticSecurityConfigFromAPluginSchemaNeedsAnAclCollectionAndTrims() {
    ConnectorPlugin plugin = new ConnectorPlugin() {
      public Class<? extends ConnectorConfig> getConfigClass() { return StaticConf.class; }
      public String getPluginTypeSuffix() { return "-remote"; }
    };
    Map<String, Object> data = data(true, "");
    ConnectorConfig config = schematize(typed(PlainConf.class, data), plugin);
    data.put("id", "changed");
    assertTrue(config instanceof StaticConf);
    assertTrue(requiresAccessControlCollection(config) && supportsSecurityTrimming(config) && securityTrimmingIsEnabled(config));
    assertEquals("c1_access_control_hierarchy", resolveAccessControlCollectionId(config));
    ConnectorConfig explicit = schematize(typed(PlainConf.class, data(false, "acl")), ConnectorConfigHelper.getSchema(plugin));
    assertEquals("acl", resolveAccessControlCollectionId(explicit));
    assertFalse(securityTrimmingIsEnabled(explicit));
  }

  @Test
  public void dynamicAclAndPlainConfigs() {
    ConnectorConfig dynamic = typed(DynamicConf.class, data(true, null));
    assertTrue(supportsSecurityTrimming(dynamic) && securityTrimmingIsEnabled(dynamic));
    assertFalse(requiresAccessControlCollection(dynamic));
    assertNull(resolveAccessControlCollectionId(dynamic));
    assertFalse(securityTrimmingIsEnabled(typed(DynamicConf.class, data(null, null))));

    ConnectorConfig acl = typed(AclConf.class, data(true, null));
    assertTrue(requiresAccessControlCollection(acl));
    assertFalse(supportsSecurityTrimming(acl) || securityTrimmingIsEnabled(acl));
    assertEquals("c1_access_control_hierarchy", resolveAccessControlCollectionId(acl));

    ConnectorConfig plain = typed(PlainConf.class, data(true, "acl"));
    assertFalse(requiresAccessControlCollection(plain) || supportsSecurityTrimming(plain) || securityTrimmingIsEnabled(plain));
    assertNull(resolveAccessControlCollectionId(plain));
  }

  @Test(expected = RuntimeException.class)
  public void dataThatIsNoJsonCannotBeSchematized() {
    typed(PlainConf.class, Map.of("id", new Object()));
  }

  @Test
  public void persistentDirectoryOnlyWhenTheConfigsFolderExists() throws Exception {
    ConnectorConfig config = typed(PlainConf.class, data(true, null));
    File store = Files.createTempDirectory("store").toFile();
    System.setProperty(ConnectorConfigHelper.CONNECTORS_PERSISTENT_STORE, store.getPath());
    try {
      assertEquals(Optional.empty(), getConnectorPersistentDirectory(config));
      File dir = new File(store, "c1");
      assertTrue(dir.mkdir());
      assertEquals(Optional.of(dir), getConnectorPersistentDirectory(config));
      System.setProperty(ConnectorConfigHelper.CONNECTORS_PERSISTENT_STORE, new File(store, "none").getPath());
      assertEquals(Optional.empty(), getConnectorPersistentDirectory(config));
    } finally {
      System.clearProperty(ConnectorConfigHelper.CONNECTORS_PERSISTENT_STORE);
    }
  }
}
