/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet.data;

public final class Status {
	public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400);
	public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404);
	public static final Status SERVER_ERROR_INTERNAL = new Status(500);
	public static final Status SERVER_ERROR_NOT_IMPLEMENTED = new Status(501);

	private final int code;

	public Status(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return Integer.toString(code);
	}
}
