package com.ixsadex.apollo.common.pipeline;

/**
 * One value of a named document field.
 */
public class PipelineField {
  private final String name;
  private Object value;

  public PipelineField(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }
}
