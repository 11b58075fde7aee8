package org.apache.lucene.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

public class RTIndexingTest {

	private static Document doc(String id, String v) {
		Document doc = new Document();
		doc.add(new StringField("id", id, Store.YES));
		doc.add(new StringField("v", v, Store.YES));
		return doc;
	}

	private static int count(Map<String, RTReader> readers, String id) throws Exception {
		MultiReader all = new MultiReader(readers.values().toArray(new IndexReader[0]), false);
		return new IndexSearcher(all).count(new TermQuery(new Term("id", id)));
	}

	private static int numDocs(Map<String, RTReader> readers) {
		int n = 0;
		for (RTReader r : readers.values())
			n += r.numDocs();
		return n;
	}

	@Test
	public void indexReadDeleteFlushAndCommit() throws Exception {
		RAMDirectory dir = new RAMDirectory();
		IndexWriter writer = new IndexWriter(dir);
		final RTIndexing rt = new RTIndexing(writer, new ManagedThreadPools(2), 1, false);
		Thread a = new Thread() {
			public void run() {
				try {
					for (String id : new String[] { "a0", "a1", "a2" })
						rt.updateDocument(new Term("id", id), doc(id, "1"), null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		Thread b = new Thread() {
			public void run() {
				try {
					rt.updateDocuments(null, Arrays.asList(doc("b0", "1"), doc("b1", "1")), null);
					rt.updateDocument(new Term("id", "b2"), doc("b2", "1"), null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		a.start();
		b.start();
		a.join();
		b.join();
		rt.updateDocument(new Term("id", "a0"), doc("a0", "2"), null);

		Map<String, RTReader> readers = rt.getLatestRTReaders(new RTIndexing.FlushSpec(false), new RTIndexing.RTOpenReaderResult());
		assertEquals(3, readers.size());
		assertEquals(6, numDocs(readers));
		assertEquals(1, count(readers, "a0"));
		assertEquals(1, count(readers, "b1"));

		rt.deleteDocuments(new Term("id", "a1"));
		rt.deleteDocuments(new TermQuery(new Term("id", "b1")));
		readers = rt.getLatestRTReaders(new RTIndexing.FlushSpec(false), new RTIndexing.RTOpenReaderResult());
		assertEquals(4, numDocs(readers));
		assertEquals(0, count(readers, "b1"));

		RTIndexing.RTOpenReaderResult report = new RTIndexing.RTOpenReaderResult();
		assertEquals(0, rt.getLatestRTReaders(new RTIndexing.FlushSpec(true), report).size());
		for (DocumentsWriterPerThread.FlushedSegment flushed : report.flushExecHelper)
			assertTrue(flushed.createdFiles.size() > 0);
		assertEquals(3, report.flushed.size());
		assertTrue(rt.flushIfMaxRam());
		for (int i = 0; i < 100 && !DirectoryReader.indexExists(dir); i++)
			Thread.sleep(100);
		DirectoryReader committed = DirectoryReader.open(dir);
		assertEquals(4, committed.numDocs());
		IndexSearcher searcher = new IndexSearcher(committed);
		assertEquals("2", searcher.doc(searcher.search(new TermQuery(new Term("id", "a0")), 1).scoreDocs[0].doc).get("v"));

		rt.deleteDocuments(new Term("id", "b0"));
		rt.getLatestRTReaders(new RTIndexing.FlushSpec(false), new RTIndexing.RTOpenReaderResult());
		writer.commit();
		assertEquals(3, DirectoryReader.open(dir).numDocs());
		rt.close();
	}
}
