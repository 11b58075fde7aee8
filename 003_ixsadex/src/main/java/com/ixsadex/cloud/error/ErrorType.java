package com.ixsadex.cloud.error;

public enum ErrorType {
  FORBIDDEN,
  NOT_FOUND,
  INTERNAL
}
