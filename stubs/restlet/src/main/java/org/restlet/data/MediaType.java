/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet.data;

public final class MediaType {
	public static final MediaType APPLICATION_JSON = new MediaType("application/json");

	private final String name;

	public MediaType(String name) {
		this.name = name;
	}

	public static MediaType valueOf(String name) {
		return new MediaType(name);
	}

	public boolean equals(Object other, boolean ignoreParameters) {
		if (!(other instanceof MediaType))
			return false;
		String a = ignoreParameters ? name.split(";")[0].trim() : name;
		String b = ignoreParameters ? ((MediaType) other).name.split(";")[0].trim() : ((MediaType) other).name;
		return a.equalsIgnoreCase(b);
	}

	@Override
	public boolean equals(Object other) {
		return equals(other, false);
	}

	@Override
	public int hashCode() {
		return name.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
