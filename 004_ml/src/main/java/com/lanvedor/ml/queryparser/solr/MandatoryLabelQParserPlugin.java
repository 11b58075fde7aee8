package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.MandatoryLabelQueryParser;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 * Builds a MandatoryLabelQueryParser, which needs only the tagger and the tokenizer.
 */
public class MandatoryLabelQParserPlugin extends BaseQParserPlugin {

	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params,
			SolrQueryRequest req) {
		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new MandatoryLabelQueryParser(qstr, localParams, params, req, tagger, tokenizer);
	}
}
