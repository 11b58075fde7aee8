/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException extends RuntimeException {
	public ResourceException(Status status) {
		this(status, null, null);
	}

	public ResourceException(Status status, String message) {
		this(status, message, null);
	}

	public ResourceException(Status status, String message, Throwable cause) {
		super(message == null ? String.valueOf(status) : status + " " + message, cause);
	}

	public ResourceException(Throwable cause) {
		this(Status.SERVER_ERROR_INTERNAL, cause.getMessage(), cause);
	}
}
