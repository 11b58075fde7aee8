/*
 * Turns the analyzed query into a flat title query. analysisQueryString runs first, then
 * createLabeledQuery adds one optional payload term clause per token, so no single term is
 * required. Failures in either step are logged with the query string and params and rethrown as
 * SyntaxError.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class LabelingQueryParser extends BaseQueryParser {

  private final Logger logger = Logger.getLogger(LabelingQueryParser.class);

  public LabelingQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req, SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer) {
    super(qstr, localParams, params, req);
    this.tagger = queryTagger;
    this.tokenizer = shcTokenizer;
  }

  @Override
  public Query parse() throws SyntaxError {

    Query query = null;

    try {
      analysisQueryString();
      query = createLabeledQuery();
    } catch (Exception e) {
      logger.error("Parsing failed, query string " + getString() + ", params: " + params, e);
      throw new SyntaxError(e);
    }

    return query;

  }

  public BooleanQuery createLabeledQuery() {
    // Null when there are no labels or no tokens; parse returns this null as is.
    if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens))
      return null;
    BooleanQuery mainQuery = new BooleanQuery();
    // The bound is tokens.length while the term text is labelTokens[i], so labelTokens must be at
    // least as long as tokens.
    for (int i = 0; i < tokens.length; i++) {
      mainQuery.add(new PayloadTermQuery(new Term("title", labelTokens[i]), new SumPayloadFunction()), SHOULD);
    }
    return mainQuery;
  }
}
