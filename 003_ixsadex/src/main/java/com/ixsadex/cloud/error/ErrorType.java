package com.ixsadex.cloud.error;

public enum ErrorType {
  BAD_REQUEST,
  FORBIDDEN,
  NOT_FOUND,
  INTERNAL
}
