/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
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

	public static Status valueOf(int code) {
		return new Status(code);
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return Integer.toString(code);
	}
}
