package com.ixsadex.apollo.pipeline;

import java.util.List;

/**
 * A stored pipeline definition: its stages, and whether any of them is unsafe.
 *
 * @param <T> the definition type itself
 */
public interface PipelineDefinition<T extends PipelineDefinition<T>> {

  List<StageConfig> getStageConfigurations();

  boolean isUnsafe();
}
