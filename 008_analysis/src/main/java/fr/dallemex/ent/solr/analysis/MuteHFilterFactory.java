/*
 * Builds a new MuteHFilter around each input stream so Solr analysis chains can use it.
 */
package fr.dallemex.ent.solr.analysis;

import org.apache.lucene.analysis.TokenStream;
import org.apache.solr.analysis.BaseTokenFilterFactory;

public class MuteHFilterFactory extends BaseTokenFilterFactory {

	@Override
	public TokenStream create(TokenStream input) {
		return new MuteHFilter(input);
	}
}
