/*
 * Passes each token whose text fully matches any of a list of regular expressions through
 * unchanged, and splits every other token with a filter built by a WordDelimiterFilterFactory. An
 * unmatched token is wrapped in a one-shot SingleTokenStream, and the delimiter filter drains it
 * into a FIFO queue of attribute snapshots. The first part is emitted at once, and each later call
 * replays the queue before reading more input.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.WordDelimiterFilterFactory;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.Attribute;
import org.apache.lucene.util.AttributeSource;

public class PunctuationTokenFilter extends TokenFilter {

	private volatile CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private volatile PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

	private final List<Pattern> patterns;

	private WordDelimiterFilterFactory wordDelimiter;

	/**
	 * Holds the split parts still waiting to go out; it is polled before input is read, so its
	 * parts are emitted before the next input token.
	 */
	private Queue<AttributeSource> tokenQueue;

	public PunctuationTokenFilter(TokenStream input, WordDelimiterFilterFactory delimiterFilterFactory, List<Pattern> patternsList) {
		super(input);
		this.wordDelimiter = delimiterFilterFactory;
		this.patterns = patternsList;
		this.tokenQueue = new LinkedList<AttributeSource>();
	}

	// Tokens matching one of the patterns pass through unchanged; all others are
	// split by the word delimiter filter and the resulting tokens are queued.
	@Override
	public final boolean incrementToken() throws IOException {
		clearAttributes();
		AttributeSource tokenSource = tokenQueue.poll();
		if (tokenSource != null) {
			setAttributeSource(tokenSource);
			return true;
		}
		if (!input.incrementToken()) {
			return false;
		}
		String term = termAtt.toString();
		if (!checkTerm(term)) {
			// The token is snapshotted whole so that the delimiter filter sees all of its
			// attributes, not only the text.
			AttributeSource source = cloneAttributes();
			TokenFilter delimiterFilter = wordDelimiter.create(new SingleTokenStream(source));
			while (delimiterFilter.incrementToken()) {
				tokenQueue.add(delimiterFilter.cloneAttributes());
			}
			// If the delimiter filter yields nothing, the input token is still in the attributes
			// and goes out unchanged.
			source = tokenQueue.poll();
			if (source != null) {
				clearAttributes();
				setAttributeSource(source);
			}
		}
		return true;
	}

	public boolean checkTerm(String token) {
		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(token);
			if (matcher.matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds every attribute class of the snapshot to this stream first, because copyTo requires the
	 * target to hold all attributes of the source.
	 */
	private void setAttributeSource(AttributeSource attributeSource) {
		Iterator<Class<? extends Attribute>> atts = attributeSource.getAttributeClassesIterator();
		while (atts.hasNext()) {
			addAttribute(atts.next());
		}
		attributeSource.copyTo(this);
	}

	/**
	 * Yields its one wrapped token once; nulling the source makes every later call return false.
	 */
	protected class SingleTokenStream extends TokenStream {

		private AttributeSource attributeSource;

		SingleTokenStream(AttributeSource singleToken) {
			this.attributeSource = singleToken;
		}

		@Override
		public final boolean incrementToken() {
			clearAttributes();
			if (attributeSource != null) {
				Iterator<Class<? extends Attribute>> atts = attributeSource.getAttributeClassesIterator();
				while (atts.hasNext()) {
					addAttribute(atts.next());
				}
				attributeSource.copyTo(this);
				attributeSource = null;
				return true;
			}
			return false;
		}

		@Override
		public void reset() throws IOException {
			super.reset();
		}
	}
}
