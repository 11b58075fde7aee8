/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet.data;

public class Reference {
	private final String path;

	public Reference(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getPath(boolean decode) {
		return decode ? java.net.URLDecoder.decode(path, java.nio.charset.StandardCharsets.UTF_8) : path;
	}

	public Reference getParentRef() {
		int slash = path.endsWith("/") ? path.lastIndexOf('/', path.length() - 2) : path.lastIndexOf('/');
		return new Reference(slash < 0 ? "/" : path.substring(0, slash + 1));
	}

	public Reference getRelativeRef(Reference base) {
		return new Reference(path.startsWith(base.path) ? path.substring(base.path.length()) : path);
	}
}
