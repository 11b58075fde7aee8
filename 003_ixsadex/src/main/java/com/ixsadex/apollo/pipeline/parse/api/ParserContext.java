package com.ixsadex.apollo.pipeline.parse.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * What a parser knows of the resource it parses: its names, declared content type and charset, and
 * metadata fields. Metadata names starting with "_" are internal and are not copied to documents.
 */
public class ParserContext {
  public static final String ERROR_MESSAGE = "parse_error_message";
  public static final String ERROR_CLASS = "parse_error_class";
  public static final String FILE_NAME = "file_name";

  private final String resourceName;
  private final String absoluteResourceName;
  private final Map<String, List<Object>> metadata = new LinkedHashMap<>();
  private String contentType;
  private String charset;

  public ParserContext(String resourceName, String absoluteResourceName) {
    this.resourceName = resourceName;
    this.absoluteResourceName = absoluteResourceName;
  }

  public void add(String name, Object value) {
    metadata.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
  }

  public boolean containsKey(String name) {
    return metadata.containsKey(name);
  }

  public void forEachNonInternal(BiConsumer<String, Collection<Object>> action) {
    metadata.forEach((name, values) -> {
      if (!name.startsWith("_")) {
        action.accept(name, values);
      }
    });
  }

  public String getFileName() {
    List<Object> values = metadata.get(FILE_NAME);
    return values == null || values.isEmpty() ? null : String.valueOf(values.get(0));
  }

  public String getResourceName() {
    return resourceName;
  }

  public String getAbsoluteResourceName() {
    return absoluteResourceName;
  }

  public Optional<String> getContentType() {
    return Optional.ofNullable(contentType);
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public Optional<String> getCharset() {
    return Optional.ofNullable(charset);
  }
}
