package com.ixsadex.apollo.security;

import javax.ws.rs.ForbiddenException;

/**
 * Thrown when the caller may not reach a resource; a JAX-RS container answers it with 403.
 */
public class AccessDeniedException extends ForbiddenException {
  public AccessDeniedException(String message) {
    super(message);
  }
}
