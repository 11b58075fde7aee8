package com.ixsadex.apollo.pipeline.parse.api;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

/**
 * A parsing error that adds its own fields to the document that marks it.
 */
public interface MarkableError {
  void accept(PipelineDocument errorDocument);
}
