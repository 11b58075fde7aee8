/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet.data;

public final class Method {
	public static final Method HEAD = new Method("HEAD");
	public static final Method POST = new Method("POST");
	public static final Method PUT = new Method("PUT");

	private final String name;

	public Method(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Method && ((Method) other).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
