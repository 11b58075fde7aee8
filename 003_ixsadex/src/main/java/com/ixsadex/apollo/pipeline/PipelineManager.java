package com.ixsadex.apollo.pipeline;

import java.util.Map;
import java.util.Optional;

/**
 * Holds the pipeline jobs by pipeline id.
 *
 * @param <M> Mutable pipeline type
 */
public interface PipelineManager<M> {

  Pipeline<M> getOrCreatePipeline(String pipelineId, Map<String, Object> params);

  Optional<Pipeline<M>> getPipeline(String pipelineId);

  /** Ends the pipeline's job and drops it. */
  void finalizeJob(String pipelineId);
}
