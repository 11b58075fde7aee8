package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.TitleBrandDesQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 * The parser config should have the following parameters along with the default query
 * parser's:
 * <ul>
 * <li><b>query_tagger</b> The query tagger parameters as {@link NamedList}. This has the
 * following parameters.
 * <ul>
 * <li><b>taggerModel</b> The query tagging model</li>
 * <li><b>taggerfilters</b> The query tagger filters</li>
 * </ul>
 * </li>
 * <li><b>slope</b> The slop value as {@link String} used for generating query string of
 * phrases</li>
 * <li><b>boostTags</b> The tags which needs to be boosted as {@link NamedList}</li>
 * <li><b>boostFields</b> The field need to be boosted as {@link NamedList}</li>
 * </ul>
 * 
 */
public class TitleBrandDesParserPlugin extends BaseQParserPlugin {

	private Logger logger = Logger.getLogger(TitleBrandDesParserPlugin.class);
	
	private int slope;
	private Map<String, Float> tagsBoost;
	private Map<String, Float> boostFields;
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
		// Logs every request's params at info level.
		logger.info("Params :" + params);

		SolrParams wrapParams = params;
		// Adds the configured mm only as a fallback after the request params, so the client's mm
		// still wins.
		if (minShouldMatch != null) {
			NamedList mmlist = new NamedList();
			mmlist.add(MM, minShouldMatch);
			SolrParams solrp = SolrParams.toSolrParams(mmlist);
			wrapParams = SolrParams.wrapAppended(params, solrp);
		}

		// The first request builds the tagger and tokenizer; later requests reuse them.
		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new TitleBrandDesQueryParser(qstr, localParams, wrapParams, req, tagger, tokenizer, tagsBoost,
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
			logger.info("Init TitleBrandDescParserPlugin, parser parameters: "
					+ nl.toString());

			// Parsing fails if slope is missing or not an integer, and the error is reported as a
			// config error.
			slope = Integer.parseInt((String) args.get(SLOPE));
			// A missing boostTags or boostFields list makes convertToFloatMap throw, which also
			// aborts init.
			tagsBoost = convertToFloatMap((NamedList) args.get(BOOST_TAGS));
			boostFields = convertToFloatMap((NamedList) args.get(BOOST_FIELDS));
			// mm is the only optional argument read here.
			minShouldMatch = (String) args.get(MM);
		} catch (Exception e) {
			logger.error(e, e);
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
					"Failed to create parser. Check your config.", e);
		}
	}

}
