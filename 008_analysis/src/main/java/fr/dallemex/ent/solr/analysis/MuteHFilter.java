/*
 * Strips a leading lowercase 'h' that comes before a vowel or 'y' from tokens of the wrapped
 * stream, and passes all other tokens through unchanged.
 */
package fr.dallemex.ent.solr.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

public class MuteHFilter extends TokenFilter {

	public MuteHFilter(TokenStream in) {
		super(in);
	}

	public final Token next(Token reusableToken) throws IOException {
		Token nextToken = input.next(reusableToken);
		// A null token marks the end of the stream and is passed on as is.
		if (nextToken == null)
			return null;
		
		// Drop a leading mute 'h' followed by a vowel on terms longer than three characters
		if ((nextToken.termText().startsWith("ha")
				|| nextToken.termText().startsWith("he")
				|| nextToken.termText().startsWith("hi")
				|| nextToken.termText().startsWith("ho")
				|| nextToken.termText().startsWith("hu")
				|| nextToken.termText().startsWith("hy")
					)&& nextToken.termLength()> 3)
			nextToken.setTermText(nextToken.termText().substring(1));
		
		// Matching is case-sensitive, so "hotel" (5 chars) becomes "otel", while "hut" (3 chars)
		// and "Hotel" come back unchanged.
		return nextToken;
	}

}
