package stubs.apollo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the search server's authorization service: holds the permissions granted to one
 * caller in memory. A permission names a resource class, a method of it, an item id and a path
 * prefix; a request is authorized when a permission matches its resource, method and id and its
 * path starts with the permission's prefix.
 */
public class InMemoryAuthorizationService {

  private final List<String[]> permissions = new CopyOnWriteArrayList<>();

  public void grant(Class<?> resource, String method, String id, String pathPrefix) {
    permissions.add(new String[]{resource.getName(), method, id, pathPrefix});
  }

  public boolean isAuthorized(Class<?> resource, String method, String id, String path) {
    for (String[] p : permissions) {
      if (p[0].equals(resource.getName()) && p[1].equals(method) && p[2].equals(id) && path.startsWith(p[3])) {
        return true;
      }
    }
    return false;
  }
}
