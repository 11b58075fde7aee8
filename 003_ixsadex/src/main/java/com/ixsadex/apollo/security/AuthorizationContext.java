package com.ixsadex.apollo.security;

/**
 * The caller's rights, asked per resource class, resource method, item id and path.
 */
public interface AuthorizationContext {
  boolean isAuthorized(Class<?> resource, String method, String id, String path);
}
