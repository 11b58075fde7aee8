/*
 * Solr query parser plugin that hands each query to a BoostingLabelQueryParser with the shared
 * tagger and tokenizer, a slop, and per-tag boosts read from the config.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.BoostingLabelQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

public class BoostingLabelQParserPlugin extends BaseQParserPlugin {

	private final Logger logger = Logger.getLogger(BoostingLabelQParserPlugin.class);

	private int slope;

	private Map<String, Float> boostTags;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.solr.search.QParserPlugin#createParser(java.lang.String,
	 * org.apache.solr.common.params.SolrParams, org.apache.solr.common.params.SolrParams,
	 * org.apache.solr.request.SolrQueryRequest)
	 */
	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params,
			SolrQueryRequest req) {
		// Tagger and tokenizer are built on the first request, since they need the request's core
		// and schema.
		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new BoostingLabelQueryParser(qstr, localParams, params, req, tagger, tokenizer, boostTags, slope);
	}
	
	@Override
	public void init(NamedList nl) {
		try {
			if (nl == null)
				return;

			args = nl;
			logger.info("Init LabelBoostQParserPlugin, parser parameters: " + nl.toString());

			// slope and boostTags are both required: a missing slope makes parseInt throw, a
			// missing boostTags list throws when iterated, and either one ends as a SolrException.
			slope = Integer.parseInt((String)args.get(SLOPE));
			boostTags = convertToFloatMap((NamedList)args.get(BOOST_TAGS));

		} catch (Exception e) {
			logger.error(e, e);
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
					"Failed to create parser. Check your config.", e);
		}
	}

}
