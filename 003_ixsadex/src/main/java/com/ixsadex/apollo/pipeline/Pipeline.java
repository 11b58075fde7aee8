package com.ixsadex.apollo.pipeline;

/**
 * A pipeline job created from a definition.
 *
 * @param <M> Mutable pipeline type
 */
public interface Pipeline<M> {

  enum State {
    RUNNING,
    STOPPING
  }

  State getState();

  /** Asks a running pipeline to stop. */
  void maybeStop();
}
