/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet.data;

public class Reference {
	private final String path;

	public Reference(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
