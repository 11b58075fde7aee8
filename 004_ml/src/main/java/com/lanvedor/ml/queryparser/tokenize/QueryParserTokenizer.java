/*
 * Splits a query string into terms by running it through the given Lucene Analyzer. Terms come
 * back in stream order, with at most one term per position.
 */
package com.lanvedor.ml.queryparser.tokenize;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class QueryParserTokenizer implements SHCTokenizer {
  final private Analyzer analyzer;

  public QueryParserTokenizer(Analyzer analyzer) {
    this.analyzer = analyzer;
  }

  @Override
  public String[] tokenize(String queryString) {
    TokenStream tokenStream = null;
    List<String> tokenList = new ArrayList<String>();
    try {
      // The field name passed to the analyzer is a single space, so any per-field analysis sees
      // that name.
      tokenStream = analyzer.tokenStream(" ", new StringReader(queryString));
      tokenStream.reset();

      while (tokenStream.incrementToken()) {
        final CharTermAttribute term = tokenStream.getAttribute(CharTermAttribute.class);
        PositionIncrementAttribute pia = tokenStream.addAttribute(PositionIncrementAttribute.class);
        // skip tokens stacked on the previous position (e.g. synonyms)
        if(pia.getPositionIncrement() == 0)
        {
        	continue;
        }
        tokenList.add(term.toString());
      }
    } catch (IOException e) {
      // The IOException is wrapped in an unchecked exception that carries the query string, so
      // tokenize declares no checked exceptions.
      throw new RuntimeException("Tokenize query string: " + queryString, e);
    } finally {
      if (tokenStream != null) {
        try {
          // A failure while closing is ignored, so it cannot replace the result or an exception
          // already in flight.
          tokenStream.close();
        } catch (IOException e) {
        }
      }
    }

    // Input that yields no tokens, such as an empty string, gives an empty array rather than null.
    return tokenList.toArray(new String[tokenList.size()]);
  }
}
