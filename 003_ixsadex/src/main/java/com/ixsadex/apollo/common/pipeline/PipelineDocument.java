package com.ixsadex.apollo.common.pipeline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A document passed through a pipeline: an id, fields with one or more values each, and type hints
 * per field name.
 */
public class PipelineDocument {
  private String id;
  private final Map<String, List<PipelineField>> fields = new LinkedHashMap<>();
  private final Map<String, String> hints = new LinkedHashMap<>();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void addField(String name, Object value) {
    fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new PipelineField(name, value));
  }

  public void addFields(String name, Collection<?> values) {
    values.forEach(value -> addField(name, value));
  }

  public void addHint(String name, String hint) {
    hints.put(name, hint);
  }

  public boolean hasField(String name) {
    return fields.containsKey(name);
  }

  public Object getFirstFieldValue(String name) {
    List<PipelineField> values = fields.get(name);
    return values == null || values.isEmpty() ? null : values.get(0).getValue();
  }

  public Set<String> getAllFieldNames() {
    return fields.keySet();
  }

  public List<PipelineField> getFields(String name) {
    return fields.getOrDefault(name, Collections.emptyList());
  }
}
