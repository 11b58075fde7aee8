/*
 * Looks up pipeline definitions in a versioned store and controls their running instances through
 * a PipelineManager. getPipeline only checks that a definition exists, while getPipelineOrFail
 * also rejects unsafe definitions when managed mode is on. refreshPipeline validates first, then
 * stops or finalizes the current job, then asks the manager to get or create the pipeline with no
 * extra parameters. A rejected definition therefore leaves the current job untouched.
 */
package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.store.ItemReadStore;
import com.ixsadex.apollo.store.ItemReadWriteStore;
import com.ixsadex.cloud.error.ErrorType;
import com.ixsadex.cloud.error.FusionException;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic base implementation shared across different types of pipeline components.
 *
 * @param <T> Definition type
 * @param <M> Mutable pipeline type
 */
public abstract class DefaultBasePipelineComponent<T extends PipelineDefinition<T>, M> implements BasePipelineComponent<T, M> {

  private static final Logger log = LoggerFactory.getLogger(DefaultBasePipelineComponent.class);
  private final PipelineManager<M> pipelineManager;
  private final ItemReadWriteStore<T> pipelineDefinitionRegistry;
  private final ConfigurationComponent configurationComponent;


  protected DefaultBasePipelineComponent(ItemReadWriteStore<T> pipelineDefinitionRegistry,
                                         PipelineManager<M> pipelineManager,
                                         ConfigurationComponent configurationComponent) {
    this.pipelineDefinitionRegistry = pipelineDefinitionRegistry;
    this.pipelineManager = pipelineManager;
    this.configurationComponent = configurationComponent;
  }

  @Override
  public ItemReadStore.ItemAndVersion<T> getPipeline(String pipelineId) {
    // A missing id becomes a NOT_FOUND FusionException, so callers never receive an empty
    // ItemAndVersion.
    ItemReadStore.ItemAndVersion<T> pipeline = pipelineDefinitionRegistry.getItem(pipelineId);
    if (pipeline.isPresent()) {
      return pipeline;
    } else {
      throw new FusionException(ErrorType.NOT_FOUND, "Pipeline '" + pipelineId + "' does not exist");
    }
  }

  @Override
  public ItemReadWriteStore<T> getPipelineDefinitionRegistry() {
    return pipelineDefinitionRegistry;
  }

  @NotNull
  protected ItemReadStore.ItemAndVersion<T> getPipelineOrFail(String pipelineId) {
    ItemReadStore.ItemAndVersion<T> pipeline = pipelineDefinitionRegistry.getItem(pipelineId);
    if (!pipeline.isPresent()) {
      throw new FusionException(ErrorType.NOT_FOUND, "Unknown pipeline " + pipelineId);
    }
    // Unsafe definitions are returned normally while managed mode is off. The message joins the id
    // of every stage configuration in the definition, as in "a,b".
    if (managedModeEnabled() && pipeline.get().isUnsafe()) {
      T pipelineDefinition = pipeline.get();
      String unsafePipelineStages = pipelineDefinition.getStageConfigurations()
          .stream()
          .map(StageConfig::getId)
          .collect(Collectors.joining(","));
      throw new FusionException(ErrorType.FORBIDDEN, String.format("Unsafe pipeline %s had the following unsafe stages: %s ",
          pipelineId, unsafePipelineStages));
    }
    return pipeline;
  }

  @Override
  public void refreshPipeline(String pipelineId) {
    // The result is discarded; the call exists only to throw before the job is stopped.
    getPipelineOrFail(pipelineId);
    stopAndFinalizePipelineJob(pipelineId);
    // Runs after the stop or finalize step, so the manager is asked for the pipeline again with an
    // empty parameter map.
    pipelineManager.getOrCreatePipeline(pipelineId, Collections.emptyMap());
  }

  @Override
  public void stopAndFinalizePipelineJob(String pipelineId) {
    Optional<Pipeline<M>> pipeline = pipelineManager.getPipeline(pipelineId);
    if (pipeline.isPresent()) {
      // A running pipeline is only asked to stop; any other state has its job finalized by the
      // manager. An id the manager does not know does nothing.
      if (pipeline.get().getState().equals(Pipeline.State.RUNNING)) {
        pipeline.get().maybeStop();
      } else {
        pipelineManager.finalizeJob(pipelineId);
      }
    }
  }

  @Override
  public PipelineManager<M> getPipelineManager() {
    return pipelineManager;
  }

  @Override
  public boolean managedModeEnabled() {
    // Delegates on every call, so the setting is read when checked rather than fixed at
    // construction.
    return configurationComponent.managedModeEnabled();
  }
}
