package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.LabelingQueryParser;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 * Builds a LabelingQueryParser, which needs only the tagger and the tokenizer.
 */
public class LabelingQParserPlugin extends BaseQParserPlugin {

	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params,
			SolrQueryRequest req) {
		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new LabelingQueryParser(qstr, localParams, params, req, tagger, tokenizer);
	}
}
