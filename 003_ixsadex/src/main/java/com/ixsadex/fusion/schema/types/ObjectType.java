package com.ixsadex.fusion.schema.types;

import java.util.Map;

/**
 * The schema of a config object: the interface it describes, its title and its properties by
 * name, each either the Java type of a value or the ObjectType of a nested object.
 */
public class ObjectType {
  private final Class<?> type;
  private final String title;
  private final Map<String, Object> properties;

  public ObjectType(Class<?> type, String title, Map<String, Object> properties) {
    this.type = type;
    this.title = title;
    this.properties = properties;
  }

  public Class<?> getType() {
    return type;
  }

  public String getTitle() {
    return title;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }
}
