/*
 * Solr query parser plugin that builds a CategoryPredictionQueryParser for each query. init reads
 * a slop, tag and field boosts, and a categoryPredictionService list of string settings;
 * createParser appends those settings to the request params, builds the shared tagger and
 * tokenizer on first use, and passes all of it to the parser.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.solr.parser.CategoryPredictionQueryParser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

public class CategoryPredictionQParserPlugin extends BaseQParserPlugin {

	private Logger logger = Logger.getLogger(getClass());

	private int slope;
	private Map<String, Float> tagsBoost;
	private Map<String, Float> boostFields;
	/**
	 * Service settings as SolrParams, built once in init and appended to every request's params;
	 * null until init has run.
	 */
	private SolrParams parserParam;


	protected static final String CATEGORY_PREDICTION_SERVICE = "categoryPredictionService";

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
		if (parserParam != null) {
			// Request params come first, so a request value with the same name wins for
			// single-value lookups, and the service settings fill in the rest.
			wrapParams = SolrParams.wrapAppended(params, parserParam);
		}

		if (tagger == null)
			createQueryTagger(req);
		if(tokenizer == null)
			createTokenizer(req);

		return new CategoryPredictionQueryParser(qstr, localParams, wrapParams, req,
				tagsBoost, boostFields, slope, tagger, tokenizer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.solr.search.QParserPlugin#init(org.apache.solr.common.util.
	 * NamedList)
	 */
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void init(NamedList nl) {
		try {
			if (nl == null)
				return;

			args = nl;
			logger.info("Init TitleBrandDescParserPlugin, parser parameters: "
					+ nl.toString());

			// All four settings are required; a missing one throws inside the try and surfaces as
			// a SolrException.
			slope = Integer.parseInt((String)args.get(SLOPE));
			tagsBoost = convertToFloatMap((NamedList)args.get(BOOST_TAGS));
			boostFields = convertToFloatMap((NamedList)args.get(BOOST_FIELDS));
			Map<String,String> serviceMap = convertToStringMap((NamedList)args.get(CATEGORY_PREDICTION_SERVICE));
			// Only String service values survive convertToStringMap; they are copied into a
			// NamedList because toSolrParams takes that type.
			NamedList serviceList = new NamedList();
			for(String key : serviceMap.keySet())
			{
				serviceList.add(key, serviceMap.get(key));
			}
			parserParam = SolrParams.toSolrParams(serviceList);

		} catch (Exception e) {
			logger.error(e, e);
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR,
					"Failed to create parser. Check your config.", e);
		}
	}

	
}
