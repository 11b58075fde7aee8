/*
 * Solr query parser plugin that creates a TitleBrandDesColorQueryParser for each query, passing
 * the shared tagger and tokenizer, a slop, and tag and field boosts from the config. An optional
 * mm setting is appended to each request's params before the parser sees them.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.TitleBrandDesColorQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

public class TitleBrandDesColorQParserPlugin extends BaseQParserPlugin {

	private Logger logger = Logger.getLogger(getClass());

	private int slope;
	private Map<String, Float> tagsBoost;
	private Map<String, Float> boostFields;
	/**
	 * Optional; null when the config has no mm entry, and then the request params pass through
	 * unchanged.
	 */
	private String minShouldMatch;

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
		logger.info("Params :" + params);

		SolrParams wrapParams = params;
		if (minShouldMatch != null) {
			NamedList mmlist = new NamedList();
			mmlist.add(MM, minShouldMatch);
			SolrParams solrp = SolrParams.toSolrParams(mmlist);
			// If the request carries its own mm, that value is read before the configured one.
			wrapParams = SolrParams.wrapAppended(params, solrp);
		}

		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new TitleBrandDesColorQueryParser(qstr, localParams, wrapParams, req, tagger, tokenizer, tagsBoost,
				slope, boostFields);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.solr.search.QParserPlugin#init(org.apache.solr.common.util.
	 * NamedList)
	 */
	 @SuppressWarnings({ "unchecked"})
	@Override
	public void init(NamedList nl) {
		try {
			if (nl == null)
				return;

			args = nl;
			logger.info("Init TitleBrandDescParserPlugin, parser parameters: "
					+ nl.toString());

			// slope, boostTags and boostFields are required, and any missing one turns into a
			// SolrException; because mm is cast to String, a non-String mm value also fails here.
			slope = Integer.parseInt((String)args.get(SLOPE));
			tagsBoost = convertToFloatMap((NamedList)args.get(BOOST_TAGS));
			boostFields = convertToFloatMap((NamedList)args.get(BOOST_FIELDS));
			minShouldMatch = (String)args.get(MM);
		} catch (Exception e) {
			logger.error(e, e);
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
					"Failed to create parser. Check your config.", e);
		}
	}

}
