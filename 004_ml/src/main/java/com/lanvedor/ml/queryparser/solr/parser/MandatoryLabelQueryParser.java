/*
 * Builds a title query in which tokens labeled "PRD" are required and the rest are optional. Runs
 * of two or more consecutive "PRD" tokens are also added as optional phrase queries. The term text
 * is built here from the label and the raw token rather than taken from labelTokens. parse runs
 * analysisQueryString first and wraps failures in SyntaxError.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class MandatoryLabelQueryParser extends BaseQueryParser {

  private final Logger logger = Logger.getLogger(getClass());

  public MandatoryLabelQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req, SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer) {
    super(qstr, localParams, params, req);
    this.tokenizer = shcTokenizer;
    this.tagger = queryTagger;
  }

  @Override
  public Query parse() throws SyntaxError {

    Query q = null;
    try {
      analysisQueryString();
      q = createLabelQuery();
    } catch (final Exception e) {
      logger.error("Parsing failed, query string " + getString() + ", params " + params, e);
      throw new SyntaxError(e);
    }
    return q;
  }

  public BooleanQuery createLabelQuery() throws Exception {
    if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
      return null;
    }
    // The true argument turns off coordination, so matching more optional clauses does not
    // multiply the score.
    BooleanQuery mainQuery = new BooleanQuery(true);
    PhraseQuery phraseQuery = null;
    List<PhraseQuery> phraseQueryList = new ArrayList<PhraseQuery>();
    for (int i = 0; i < tokens.length; i++) {
      String label = labels[i];
      // Example: label "PRD" and token "drill" give the term "prd_drill".
      String queryStr = label.toLowerCase() + "_" + tokens[i];
      if (label.equals("PRD")) {
        if (phraseQuery == null) {
          phraseQuery = new PhraseQuery();
          // The phrase slop is fixed at 2 here, not read from params.
          phraseQuery.setSlop(2);
        }
        phraseQuery.add(new Term("title", queryStr));
        // Required terms use a plain TermQuery, so payloads do not affect their score. Optional
        // ones use PayloadTermQuery with SumPayloadFunction.
        mainQuery.add(new TermQuery(new Term("title", queryStr)), MUST);
      } else {
        if (phraseQuery != null) {
          // A run of a single "PRD" token is dropped, since that term is already required.
          // Example: labels [PRD, PRD, X, PRD] keep a phrase over the first two tokens and drop
          // the last one-token run.
          if (phraseQuery.getTerms().length > 1)
            phraseQueryList.add(phraseQuery);
          phraseQuery = null;
        }
        mainQuery.add(new PayloadTermQuery(new Term("title", queryStr), new SumPayloadFunction()), SHOULD);
      }
    }
    // A run that reaches the end of the query has no following token to close it, so it is checked
    // here.
    if (phraseQuery != null && phraseQuery.getTerms().length > 1)
      phraseQueryList.add(phraseQuery);
    if (!phraseQueryList.isEmpty()) {
      for (PhraseQuery pq : phraseQueryList) {
        mainQuery.add(pq, SHOULD);
      }
    }
    return mainQuery;
  }
}
