/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet;

import org.restlet.data.Method;

public class Request {
	private Method method;

	public Request(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}
}
