package com.ixsadex.cloud.error;

import java.util.Arrays;
import java.util.function.Supplier;

public class FusionException extends RuntimeException {
  private final ErrorType errorType;

  public FusionException(String message) {
    this(ErrorType.INTERNAL, message);
  }

  public FusionException(ErrorType errorType, String message) {
    super(message);
    this.errorType = errorType;
  }

  /**
   * Gives the supplied value when this exception is of one of the given types, else rethrows it.
   */
  public <T> T returnOnTypeOrRethrow(Supplier<T> value, ErrorType... types) {
    if (Arrays.asList(types).contains(errorType)) {
      return value.get();
    }
    throw this;
  }
}
