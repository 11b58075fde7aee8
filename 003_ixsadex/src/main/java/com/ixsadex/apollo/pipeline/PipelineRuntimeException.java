package com.ixsadex.apollo.pipeline;

public class PipelineRuntimeException extends RuntimeException {
  public PipelineRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
