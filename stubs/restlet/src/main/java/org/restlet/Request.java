/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet;

import org.restlet.data.Method;
import org.restlet.data.Reference;

public class Request {
	private Method method;
	private Reference resourceRef;
	private Reference rootRef;

	public Request(Method method, Reference resourceRef, Reference rootRef) {
		this.method = method;
		this.resourceRef = resourceRef;
		this.rootRef = rootRef;
	}

	public Method getMethod() {
		return method;
	}

	public Reference getResourceRef() {
		return resourceRef;
	}

	public Reference getOriginalRef() {
		return resourceRef;
	}

	public Reference getRootRef() {
		return rootRef;
	}
}
