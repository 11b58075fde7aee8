package com.lanvedor.ml.queryparser.factory;

import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.postag.POSContextGenerator;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.postag.TagDictionary;
import opennlp.tools.util.model.ArtifactSerializer;

/**
 * POS tagger factory whose features come from {@link SHCWordVectorContextGenerator}. The word
 * vectors set for training are stored in the model, and a loaded model tags with those.
 */
public class SHCBigramWordVectorFactory extends POSTaggerFactory {

	private static final String VECTORS_FORMAT = "wordvectors";
	private static final String VECTORS_ENTRY = "shc." + VECTORS_FORMAT;

	public SHCBigramWordVectorFactory() {
	}

	public SHCBigramWordVectorFactory(Dictionary ngramDictionary, TagDictionary posDictionary) {
		super(ngramDictionary, posDictionary);
	}

	private Map<String, float[]> getWordVectors() {
		if (artifactProvider != null)
			return artifactProvider.getArtifact(VECTORS_ENTRY);
		return SHCWordVectorContextGenerator.getWordEmbbedingVectors();
	}

	@Override
	public POSContextGenerator getPOSContextGenerator() {
		return getPOSContextGenerator(0);
	}

	@Override
	public POSContextGenerator getPOSContextGenerator(int cacheSize) {
		return new SHCWordVectorContextGenerator(cacheSize, getDictionary(), getWordVectors());
	}

	@Override
	public Map<String, Object> createArtifactMap() {
		Map<String, Object> artifacts = super.createArtifactMap();
		Map<String, float[]> vectors = getWordVectors();
		if (vectors != null)
			artifacts.put(VECTORS_ENTRY, vectors);
		return artifacts;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map<String, ArtifactSerializer> createArtifactSerializersMap() {
		Map<String, ArtifactSerializer> serializers = super.createArtifactSerializersMap();
		serializers.put(VECTORS_FORMAT, new ArtifactSerializer<Map<String, float[]>>() {
			@Override
			public Map<String, float[]> create(InputStream in) throws IOException {
				return SHCWordVectorContextGenerator.readVectors(in);
			}

			@Override
			public void serialize(Map<String, float[]> vectors, OutputStream out) throws IOException {
				SHCWordVectorContextGenerator.writeVectors(vectors, out);
			}
		});
		return serializers;
	}
}
