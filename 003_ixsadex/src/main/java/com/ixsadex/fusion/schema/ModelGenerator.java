package com.ixsadex.fusion.schema;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixsadex.fusion.schema.types.ObjectType;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Gives a typed view over config data: a proxy of the schema's interface whose accessors read the
 * data by name, nested objects as nested views and values converted to the accessor's type.
 */
public class ModelGenerator {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private ModelGenerator() {}

  public static <T> T generate(Class<T> type, ObjectType schema, Map<String, Object> data) {
    if (!type.isAssignableFrom(schema.getType())) {
      throw new IllegalArgumentException(schema.getType().getName() + " is not a " + type.getName());
    }
    return type.cast(model(schema, data));
  }

  @SuppressWarnings("unchecked")
  private static Object model(ObjectType schema, Map<String, Object> data) {
    return Proxy.newProxyInstance(schema.getType().getClassLoader(), new Class<?>[]{schema.getType()}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "_data":
          return data;
        case "equals":
          return proxy == args[0];
        case "hashCode":
          return System.identityHashCode(proxy);
        case "toString":
          return schema.getTitle() + data;
        default:
          break;
      }
      Object property = schema.getProperties().get(method.getName());
      Object value = data.get(method.getName());
      if (value == null) {
        Class<?> returnType = method.getReturnType();
        return returnType.isPrimitive() ? Array.get(Array.newInstance(returnType, 1), 0) : null;
      }
      if (property instanceof ObjectType) {
        return model((ObjectType) property, (Map<String, Object>) value);
      }
      return MAPPER.convertValue(value, method.getReturnType());
    });
  }
}
