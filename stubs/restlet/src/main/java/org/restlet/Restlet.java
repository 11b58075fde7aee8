/* Stand-in for the Restlet framework class of the same name (org.restlet.jee is not served): only what an embedded Solr 5.3.1 core touches. */
package org.restlet;

public abstract class Restlet {
}
