/*
 * Solr query parser plugin that passes each query to a ChunkingLabelQueryParser with the shared
 * tagger and tokenizer and a slop from the config; it reads no boost settings.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.ChunkingLabelQueryParser;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

public class ChunkingLabelQParserPlugin extends BaseQParserPlugin {

	private final Logger logger = Logger.getLogger(BoostingLabelQParserPlugin.class);

	private int slope;

	@SuppressWarnings("rawtypes")
	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params,
			SolrQueryRequest req) {
		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new ChunkingLabelQueryParser(qstr, localParams, params, req, tagger, tokenizer, slope);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void init(NamedList nl) {
		try {
			if (nl == null)
				return;

			args = nl;
			// The guard skips building the parameter string when info logging is off.
			if (logger.isInfoEnabled())
				logger.info("Init LabelBoostQParserPlugin, parser parameters: " + nl.toString());

			// slope is the only required setting; if it is missing or not an integer, init fails
			// with a SolrException.
			slope = Integer.parseInt((String)args.get(SLOPE));
		} catch (Exception e) {
			logger.error(e, e);
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
					"Failed to create parser. Check your config.", e);
		}
	}
}
