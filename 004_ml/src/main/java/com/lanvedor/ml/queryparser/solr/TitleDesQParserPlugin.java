/*
 * Solr query parser plugin that creates a TitleDesQueryParser for each query, passing the request
 * params unchanged along with the shared tagger and tokenizer, a slop, and tag and field boosts
 * read once in init.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.TitleDesQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

public class TitleDesQParserPlugin extends BaseQParserPlugin {

	private final Logger logger = Logger.getLogger(TitleDesQParserPlugin.class);

	private int slope;
	private Map<String, Float> tagsBoost;
	private Map<String, Float> boostFields;


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.solr.search.QParserPlugin#createParser(java.lang.String, org
	 * .apache.solr.common.params.SolrParams, org.apache.solr.common.params.SolrParams,
	 * org.apache.solr.request.SolrQueryRequest)
	 */
	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params,
			SolrQueryRequest req) {
		// The tagger and tokenizer are built on the first request, because they need the request's
		// core and schema, and later requests reuse them.
		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new TitleDesQueryParser(qstr, localParams, params, req, tagger, tokenizer, tagsBoost,
				slope, boostFields);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.solr.search.QParserPlugin#init(org.apache.solr.common.util.
	 * NamedList)
	 */
	@Override
	public void init(NamedList nl) {
		try {
			if (nl == null)
				return;

			args = nl;
			logger.info("TitleDescQParserPlugin parser parameters :" + nl.toString());

			// All three settings are required; a missing or malformed one is logged and rethrown
			// as a SolrException, so init fails.
			slope = Integer.parseInt((String) args.get(SLOPE));
			tagsBoost = convertToFloatMap((NamedList) args.get(BOOST_TAGS));
			boostFields = convertToFloatMap((NamedList) args.get(BOOST_FIELDS));
		} catch (Exception e) {
			logger.error(e, e);
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
					"Failed to create parser. Check your config.", e);
		}
	}
}
