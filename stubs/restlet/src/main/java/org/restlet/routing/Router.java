/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Restlet;

public class Router extends Restlet {
	private final List<TemplateRoute> routes = new ArrayList<TemplateRoute>();

	public Router(Context context) {
	}

	public TemplateRoute attach(String template, Class<?> target) {
		TemplateRoute route = new TemplateRoute(template, target);
		routes.add(route);
		return route;
	}

	public TemplateRoute attachDefault(Class<?> target) {
		return attach("", target);
	}

	public List<TemplateRoute> getRoutes() {
		return routes;
	}

	public void stop() {
		routes.clear();
	}
}
