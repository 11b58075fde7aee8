package fr.dallemex.ent.solr.analysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.junit.Test;

public class MuteHFilterFactoryTest {

	@Test
	public void coreSchemaDropsMuteH() throws Exception {
		System.setProperty("solr.solr.home", new File(MuteHFilterFactoryTest.class.getResource("/solr").toURI()).getPath());
		System.setProperty("solr.data.dir", Files.createTempDirectory("mute-h").toString());
		CoreContainer cores = new CoreContainer.Initializer().initialize();
		SolrCore core = cores.getCore("c");
		try {
			TokenStream ts = core.getSchema().getAnalyzer().tokenStream("t", new StringReader("hiver Hiver hui habit hyene"));
			TermAttribute term = (TermAttribute) ts.addAttribute(TermAttribute.class);
			List<String> terms = new ArrayList<String>();
			while (ts.incrementToken())
				terms.add(term.term());
			assertEquals(Arrays.asList("iver", "Hiver", "hui", "abit", "yene"), terms);
		} finally {
			core.close();
			cores.shutdown();
		}
	}
}
