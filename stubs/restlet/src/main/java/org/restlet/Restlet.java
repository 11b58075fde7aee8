/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only enough for an embedded Solr 5.3.1 core to load; Solr's REST API is not served. */
package org.restlet;

public abstract class Restlet {
}
