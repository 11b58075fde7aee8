/*
 * Callback interface: begin takes a name, and process takes a path with its parsed W3C DOM
 * Document and returns a boolean.
 */
package org.apache.solr.config.upgrade;

import org.w3c.dom.Document;

public interface ValidationHandler {
    void begin(String name);

    boolean process(String path, Document doc);
}
