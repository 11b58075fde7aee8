/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet.representation;

import java.io.IOException;

import org.restlet.data.MediaType;

public abstract class Representation {
	private MediaType mediaType;

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public abstract String getText() throws IOException;
}
