package com.lanvedor.ml.querytagger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvedor.ml.queryparser.factory.SHCBigramWordVectorFactory;
import com.lanvedor.ml.queryparser.factory.SHCTaggerFactory;
import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;
import com.lanvedor.ml.querytagger.train.SHCTaggerTrainer;
import com.lanvedor.ml.querytagger.train.SHCWordVectorTaggerTrainer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.util.Sequence;
import opennlp.tools.util.StringList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaggerTrainingTest {

	private static final String TRAINING = "src/main/resources/data/tagger-train.txt";
	private static final String[] QUERY = { "nike", "running", "shoes" };
	private static final String[] TAGS = { "BRAND", "PRD", "PRD" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainerWritesModelThatTagsQueries() throws Exception {
		String model = new File(tmp.getRoot(), "tagger.bin").getPath();
		SHCTaggerTrainer.main(new String[] { SHCTaggerFactory.class.getName(), model, TRAINING });

		SHCQueryTagger tagger = new SHCQueryTagger(model);
		assertTrue(tagger.getModel().getFactory() instanceof SHCTaggerFactory);
		assertArrayEquals(TAGS, tagger.tag(QUERY));
		// the default cutoff 3 keeps "shoes" (often seen) out of reach of "laces" (seen once)
		assertTrue(tagger.getModel().getFactory().getDictionary().contains(new StringList("shoes")));
		assertFalse(tagger.getModel().getFactory().getDictionary().contains(new StringList("laces")));

		String[] caseForIphone = { "case", "for", "iphone" };
		assertArrayEquals(new String[] { "PRD", "O", "PRD" }, tagger.tag(caseForIphone));
		tagger.addFilter(new RelabelSecondaryProductFilter(new String[] { "for" }));
		assertArrayEquals(new String[] { "PRD", "O", "SPRD" }, tagger.tag(caseForIphone));

		Sequence[] top = tagger.getTopNSequences(QUERY, 3);
		assertEquals(3, top.length);
		assertEquals(Arrays.asList(TAGS), top[0].getOutcomes());
		assertArrayEquals(new String[] { "UNK", "UNK", "UNK" }, tagger.getTagsAboveThreshold(top[0], 1.01));
	}

	@Test
	public void trainerFailsOnUnreadableData() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.txt");
		assertThrows(IOException.class, () -> new SHCTaggerTrainer(missing).train(new POSTaggerFactory()));
		File model = new File(tmp.getRoot(), "tagger.bin");
		assertThrows(Exception.class, () -> SHCTaggerTrainer.main(new String[] { SHCTaggerFactory.class.getName(), model.getPath(), missing.getPath() }));
		assertFalse(model.exists());
	}

	@Test
	public void wordVectorTrainerModelKeepsItsVectors() throws Exception {
		String model = new File(tmp.getRoot(), "wv-tagger.bin").getPath();
		SHCWordVectorTaggerTrainer.main(new String[] { model, TRAINING, "src/main/resources/data/word-vectors.txt" });
		// vectors set later in this process must not change how the model tags
		SHCWordVectorContextGenerator.SetWordEmbbedingVectorFile(tmp.newFile("empty.txt").getPath());

		SHCQueryTagger tagger = new SHCQueryTagger(model);
		POSModel posModel = tagger.getModel();
		assertTrue(posModel.getFactory() instanceof SHCBigramWordVectorFactory);
		String[] context = posModel.getFactory().getPOSContextGenerator().getContext(0, QUERY, new String[0], null);
		assertTrue(Arrays.asList(context).contains("wv0=8"));
		assertArrayEquals(TAGS, tagger.tag(QUERY));
	}
}
