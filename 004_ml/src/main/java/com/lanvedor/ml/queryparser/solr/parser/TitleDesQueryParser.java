/*
 * Turns a Solr query string into a Lucene query that searches labeled title, unlabeled title and
 * description clauses. parse must run analysisQueryString before buildMainQuery, because
 * buildMainQuery only reads the inherited labels, tokens, labelTokens and groups fields that the
 * analysis step is expected to fill.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class TitleDesQueryParser extends MoreFieldQueryParser {
	private final Logger logger = Logger.getLogger(TitleDesQueryParser.class);
	
	public TitleDesQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer, Map<String, Float> boostLabels,int slopeValue,Map<String,Float> boostFields) 
	{
		super(qstr, localParams, params, req,boostLabels,boostFields,slopeValue);
		// These inherited fields are assigned after super(...) returns, so the parent constructor
		// still sees them unset.
		this.tagger = queryTagger;
		this.tokenizer = shcTokenizer;
	}
	
	@Override
	public Query parse() throws SyntaxError 
	{
		// Any exception is logged with the raw query string and rethrown as SyntaxError, so Solr
		// reports it as a parse failure.
		try{
			analysisQueryString();
			return buildMainQuery();
		}catch(Exception e){
			logger.error("Query string --> " + getString(),e);
			throw new SyntaxError(e);
		} 
	}
	
	@Override
	protected Query buildMainQuery() throws SyntaxError
	{
		// ArrayUtils.isEmpty counts null as empty, so a missing or empty labels or tokens array
		// yields a null query, which callers must handle.
		if(!ArrayUtils.isEmpty(labels) && !ArrayUtils.isEmpty(tokens))
		{
			// With three SHOULD clauses and no MUST clause, a document has to match at least one
			// of them, and matching more raises its score.
			BooleanQuery mainQuery = new BooleanQuery();
			//building the labeled title query
			BooleanQuery ltquery = createLabeledTitleQuery(labelTokens, labels,groups);
			mainQuery.add(ltquery,BooleanClause.Occur.SHOULD);
			//building the un-labeled title query
			BooleanQuery unltquery = createUnlabeledTitleQuery(tokens, groups);
			mainQuery.add(unltquery, BooleanClause.Occur.SHOULD);
			//building the description query
			BooleanQuery descQuery  = createDescriptionQuery(tokens,groups);
			mainQuery.add(descQuery,BooleanClause.Occur.SHOULD);
			
			return mainQuery;
		}else{
			return null;
		}
	}
}
