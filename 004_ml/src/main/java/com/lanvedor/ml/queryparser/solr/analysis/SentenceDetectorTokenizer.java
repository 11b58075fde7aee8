package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.tokenize.OpenNLPSentenceDetector;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeFactory;
import org.apache.lucene.util.Version;

/**
 * Splits the input into sentences with the detector, then each sentence at whitespace. The first
 * word of every sentence after the first is placed sentenceDistance positions after the last word
 * of the sentence before, so a phrase with a smaller slop does not match across sentences.
 */
public class SentenceDetectorTokenizer extends Tokenizer {

	private static final Pattern WORD = Pattern.compile("\\S+");

	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
	private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

	private final OpenNLPSentenceDetector detector;
	private final int sentenceDistance;

	/** Start offset, end offset and position increment of each word of the current input. */
	private Iterator<int[]> words;
	private String text;
	private int length;

	public SentenceDetectorTokenizer(Version matchVersion, AttributeFactory factory, Reader input,
			OpenNLPSentenceDetector detector, int sentenceDistance) {
		super(factory);
		this.detector = detector;
		this.sentenceDistance = sentenceDistance;
		try {
			if (input != null)
				setReader(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024];
		for (int n = input.read(buffer); n != -1; n = input.read(buffer))
			sb.append(buffer, 0, n);
		text = sb.toString();
		length = text.length();
		List<int[]> found = new ArrayList<int[]>();
		for (Span sentence : detector.sentPosDetect(text)) {
			int increment = found.isEmpty() ? 1 : sentenceDistance;
			Matcher matcher = WORD.matcher(text).region(sentence.getStart(), sentence.getEnd());
			while (matcher.find()) {
				found.add(new int[] { matcher.start(), matcher.end(), increment });
				increment = 1;
			}
		}
		words = found.iterator();
	}

	@Override
	public final boolean incrementToken() throws IOException {
		if (!words.hasNext())
			return false;
		clearAttributes();
		int[] word = words.next();
		termAtt.setEmpty().append(text, word[0], word[1]);
		offsetAtt.setOffset(correctOffset(word[0]), correctOffset(word[1]));
		posIncrAtt.setPositionIncrement(word[2]);
		return true;
	}

	@Override
	public void end() throws IOException {
		super.end();
		offsetAtt.setOffset(correctOffset(length), correctOffset(length));
	}
}
