/*
 * Strips a leading h that comes before a vowel or y from each term in a Lucene token stream. It
 * returns the end-of-stream null and every other token unchanged.
 */
package org.valnorex.socle.solr.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

public class MuteHFilter extends TokenFilter {

  public MuteHFilter(TokenStream in) {
    super(in);
  }

  // Drops a leading "h" followed by a vowel from terms longer than three characters.
  @Override
  public final Token next(Token reusableToken) throws IOException {
    Token nextToken = input.next(reusableToken);
    if (nextToken == null) return null;
    // The match is case-sensitive, so "Hotel" is kept as it is. The length counts the h, so "hat"
    // (3 characters) stays, while "hotel" (5 characters) becomes "otel".
    if ((nextToken.termText().startsWith("ha") ||
            nextToken.termText().startsWith("he") ||
            nextToken.termText().startsWith("hi") ||
            nextToken.termText().startsWith("ho") ||
            nextToken.termText().startsWith("hu") ||
            nextToken.termText().startsWith("hy")
    ) && nextToken.termLength() > 3) {
      nextToken.setTermText(nextToken.termText().substring(1));
    }
    return nextToken;
  }
}
