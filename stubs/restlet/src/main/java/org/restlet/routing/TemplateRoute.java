/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet.routing;

public class TemplateRoute {
	private final String template;
	private final Class<?> target;

	public TemplateRoute(String template, Class<?> target) {
		this.template = template;
		this.target = target;
	}

	public String getTemplate() {
		return template;
	}

	public Class<?> getTarget() {
		return target;
	}
}
