/*
 * Loads document handlers whose class names are the values of a properties file, then hands each
 * added Solr document to every one of them in list order.
 */
package org.cytevio.solr.handler;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.SolrCore;
import org.cytevio.solr.handler.api.ISolrUpdateDocumentHandler;

public class SolrEventHandlerRegistry {
	private List<ISolrUpdateDocumentHandler>	handlers;

	/**
	 * Loads and registers every handler class named in agents.properties
	 */
	public SolrEventHandlerRegistry() {
		handlers = new ArrayList<ISolrUpdateDocumentHandler>();
		Properties p = new Properties();
		try {
			// The relative name resolves against the process working directory; a missing file,
			// like any failure below, aborts construction.
			File f = new File("agents.properties");
			FileInputStream fis = new FileInputStream(f);
			try {
				p.load(fis);
			} finally {
				fis.close();
			}
			Enumeration<Object> keys = p.keys();
			Object key;
			String className;
			// Keys are ignored and arrive in hash-table order, not file order, which sets the
			// order handlers are called in.
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				className = p.getProperty((String)key);
				loadClass(className);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	void loadClass(String className) throws Exception {
		// The class needs a public no-arg constructor and must implement the handler interface, or
		// the cast fails.
		ISolrUpdateDocumentHandler h = (ISolrUpdateDocumentHandler)Class.forName(className).newInstance();
		h.init();
		registerHandler(h);
	}
	
	public void registerHandler(ISolrUpdateDocumentHandler h) {
		handlers.add(h);
	}
	
	public void acceptDocument(SolrInputDocument doc, SolrCore core) {
		System.out.println("RegistryFIRING "+doc.toString());
		Iterator<ISolrUpdateDocumentHandler> itr = handlers.iterator();
		while (itr.hasNext())
			itr.next().acceptDocument(doc, core);
	}

}
