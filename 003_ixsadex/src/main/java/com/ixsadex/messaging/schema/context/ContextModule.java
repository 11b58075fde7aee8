package com.ixsadex.messaging.schema.context;

import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * Jackson module for the messaging schema context types; none of them is in this project, so it
 * registers nothing yet.
 */
public class ContextModule extends SimpleModule {
  public ContextModule() {
    super("ContextModule");
  }
}
