/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Restlet;

public class Router extends Restlet {
	public Router(Context context) {
	}

	public TemplateRoute attach(String template, Class<?> target) {
		return new TemplateRoute();
	}

	public TemplateRoute attachDefault(Class<?> target) {
		return attach("", target);
	}

	public void stop() {
	}
}
