package org.apache.solr.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.BinaryQueryResponseWriter;
import org.apache.solr.response.SolrQueryResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the shipped solr home. */
public class BinaryExportWriterTest {
	static CoreContainer cc;
	static SolrServer solr;

	@BeforeClass
	public static void load() throws Exception {
		Logger.getLogger("").setLevel(Level.WARNING);
		System.setProperty("solr.directoryFactory", "solr.RAMDirectoryFactory");
		cc = new CoreContainer(new File(BinaryExportWriterTest.class.getResource("/solr").toURI()).getPath());
		cc.load();
		solr = new EmbeddedSolrServer(cc, "collection1");
	}

	@AfterClass
	public static void close() {
		solr.shutdown();
	}

	private static DataInputStream export(String q, String fl) throws Exception {
		SolrCore core = cc.getCore("collection1");
		ModifiableSolrParams p = new ModifiableSolrParams();
		p.set("q", q);
		p.set("fl", fl);
		p.set("omitHeader", "false");
		SolrQueryRequest req = new LocalSolrQueryRequest(core, p);
		SolrQueryResponse rsp = new SolrQueryResponse();
		core.execute(core.getRequestHandler("/export"), req, rsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((BinaryQueryResponseWriter) core.getQueryResponseWriter(req)).write(out, req, rsp);
		req.close();
		core.close();
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void matchingDocumentsComeBackAsRecords() throws Exception {
		long[][] docs = { { 7, 1000000000000L, 50 }, { 3, 1200000000000L, 150 }, { 9, 1300000000000L, 250 } };
		for (int i = 0; i < docs.length; i++) {
			SolrInputDocument doc = new SolrInputDocument();
			doc.addField("id", "" + i);
			doc.addField("pop_i", docs[i][0]);
			doc.addField("ts_l", docs[i][1]);
			doc.addField("price_f", docs[i][2] + 0.5f);
			solr.add(doc);
		}
		solr.commit();
		DataInputStream in = export("price_f:[100 TO *]", "pop_i,ts_l,price_f");
		assertEquals(3, in.readInt());
		assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { in.readByte(), in.readByte(), in.readByte() });
		for (int i = 1; i < 3; i++) {
			assertEquals(docs[i][0], in.readInt());
			assertEquals(docs[i][1], in.readLong());
			assertEquals(docs[i][2] + 0.5f, in.readFloat(), 0);
		}
		assertEquals(-1, in.read());
	}

	@Test
	public void emptyIndexGetsHeaderAndFieldOfOtherTypeIsRefused() throws Exception {
		solr.deleteByQuery("*:*");
		solr.commit();
		DataInputStream in = export("*:*", "pop_i");
		assertEquals(1, in.readInt());
		assertEquals(1, in.readByte());
		assertEquals(-1, in.read());

		SolrQueryRequest req = new LocalSolrQueryRequest(cc.getCore("collection1"), new ModifiableSolrParams());
		BinaryExportWriter.BinaryFieldWriter[] writers = new BinaryExportWriter().getFieldWriters(new String[] { "price_f" }, req.getSearcher());
		try {
			new BinaryExportWriter().getFieldWriters(new String[] { "price_f", "code_dv" }, req.getSearcher());
			fail();
		} catch (SolrException e) {
			assertEquals(400, e.code());
		}
		req.close();
		req.getCore().close();
		assertTrue(writers[0] != null);
	}
}
