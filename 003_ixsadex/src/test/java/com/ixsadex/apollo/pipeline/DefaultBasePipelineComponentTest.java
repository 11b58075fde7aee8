package com.ixsadex.apollo.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixsadex.apollo.store.ItemReadWriteStore;
import com.ixsadex.cloud.error.FusionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Test;

public class DefaultBasePipelineComponentTest {

  static class Definition implements PipelineDefinition<Definition> {
    final boolean unsafe;

    Definition(boolean unsafe) {
      this.unsafe = unsafe;
    }

    public List<StageConfig> getStageConfigurations() {
      return Arrays.asList(() -> "tika", () -> "script");
    }

    public boolean isUnsafe() {
      return unsafe;
    }
  }

  private final Map<String, Definition> definitions = new HashMap<>();
  private final Map<String, Pipeline.State> jobs = new HashMap<>();
  private final List<String> calls = new ArrayList<>();
  private boolean managed;

  private final PipelineManager<Object> manager = new PipelineManager<Object>() {
    public Pipeline<Object> getOrCreatePipeline(String id, Map<String, Object> params) {
      calls.add("create " + id);
      jobs.putIfAbsent(id, Pipeline.State.RUNNING);
      return getPipeline(id).get();
    }

    public Optional<Pipeline<Object>> getPipeline(String id) {
      return !jobs.containsKey(id) ? Optional.empty() : Optional.of(new Pipeline<Object>() {
        public State getState() {
          return jobs.get(id);
        }

        public void maybeStop() {
          calls.add("stop " + id);
          jobs.put(id, State.STOPPING);
        }
      });
    }

    public void finalizeJob(String id) {
      calls.add("finalize " + id);
      jobs.remove(id);
    }
  };

  private final DefaultBasePipelineComponent<Definition, Object> component = new DefaultBasePipelineComponent<Definition, Object>(
      new ItemReadWriteStore<Definition>() {
        public ItemAndVersion<Definition> getItem(String id) {
          return new ItemAndVersion<>(definitions.get(id), 1);
        }

        public long putItem(String id, Definition item) {
          definitions.put(id, item);
          return 1;
        }
      }, manager, () -> managed) {
  };

  private static String errorOf(Runnable call) {
    return assertThrows(FusionException.class, call::run).getMessage();
  }

  @Test
  public void checksPipelinesAndRefreshesJobs() {
    component.getPipelineDefinitionRegistry().putItem("safe", new Definition(false));
    component.getPipelineDefinitionRegistry().putItem("unsafe", new Definition(true));
    assertEquals("Pipeline 'none' does not exist", errorOf(() -> component.getPipeline("none")));
    assertEquals("Unknown pipeline none", errorOf(() -> component.refreshPipeline("none")));

    // unsafe pipelines are refused only in managed mode, and getPipeline never refuses them
    component.refreshPipeline("unsafe");
    managed = true;
    assertEquals("Unsafe pipeline unsafe had the following unsafe stages: tika,script ",
        errorOf(() -> component.getPipelineOrFail("unsafe")));
    assertEquals(1, component.getPipeline("unsafe").getVersion());
    assertEquals("Unsafe pipeline unsafe had the following unsafe stages: tika,script ",
        errorOf(() -> component.refreshPipeline("unsafe")));

    // a running job is stopped, any other one is finalized, then the pipeline is created again
    component.refreshPipeline("safe");
    component.refreshPipeline("safe");
    component.refreshPipeline("safe");
    assertEquals(Arrays.asList("create unsafe", "create safe", "stop safe", "create safe", "finalize safe", "create safe"), calls);
  }
}
