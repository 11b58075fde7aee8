package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.store.ItemReadStore;
import com.ixsadex.apollo.store.ItemReadWriteStore;

/**
 * Looks up pipeline definitions and manages the pipeline jobs made from them.
 *
 * @param <T> Definition type
 * @param <M> Mutable pipeline type
 */
public interface BasePipelineComponent<T extends PipelineDefinition<T>, M> {

  ItemReadStore.ItemAndVersion<T> getPipeline(String pipelineId);

  ItemReadWriteStore<T> getPipelineDefinitionRegistry();

  void refreshPipeline(String pipelineId);

  void stopAndFinalizePipelineJob(String pipelineId);

  PipelineManager<M> getPipelineManager();

  boolean managedModeEnabled();
}
