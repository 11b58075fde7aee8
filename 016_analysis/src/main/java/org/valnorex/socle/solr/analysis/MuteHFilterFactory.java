/*
 * Lets Solr analysis chains use the mute-h filter by wrapping each incoming token stream in a new
 * MuteHFilter.
 */
package org.valnorex.socle.solr.analysis;

import org.apache.lucene.analysis.TokenStream;
import org.apache.solr.analysis.BaseTokenFilterFactory;

public class MuteHFilterFactory extends BaseTokenFilterFactory {

  public TokenStream create(TokenStream input) {
    return new MuteHFilter(input);
  }
}
