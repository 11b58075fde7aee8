package com.ixsadex.fusion.schema;

import com.ixsadex.fusion.schema.types.ObjectType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the schema of a config interface from its accessor methods: a method returning one of
 * the project's interfaces is a nested object, any other is a value.
 */
public class SchemaGenerator {

  private SchemaGenerator() {}

  public static ObjectType generate(Class<?> type, String suffix) {
    if (!type.isInterface()) {
      throw new IllegalArgumentException(type.getName() + " is not a config interface");
    }
    Map<String, Object> properties = new TreeMap<>();
    for (Method method : type.getMethods()) {
      if (method.getParameterCount() > 0 || method.isDefault() || Modifier.isStatic(method.getModifiers())
          || method.getName().startsWith("_")) {
        continue;
      }
      Class<?> returnType = method.getReturnType();
      Object previous = properties.get(method.getName());
      // An interface that narrows an inherited accessor lists both methods: the narrower one wins.
      if (previous != null && !typeOf(previous).isAssignableFrom(returnType)) {
        continue;
      }
      properties.put(method.getName(), returnType.isInterface() && !returnType.getName().startsWith("java.")
          ? generate(returnType, null) : returnType);
    }
    return new ObjectType(type, type.getSimpleName() + (suffix == null ? "" : suffix), properties);
  }

  private static Class<?> typeOf(Object property) {
    return property instanceof ObjectType ? ((ObjectType) property).getType() : (Class<?>) property;
  }
}
