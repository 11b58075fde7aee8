package com.ixsadex.apollo.pipeline.parse.api;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

/**
 * Receives what a parser produces: documents and errors.
 */
public interface Emitter {
  void emitDocument(PipelineDocument document, ParserContext context);

  void emitError(Exception error, ParserContext context);
}
