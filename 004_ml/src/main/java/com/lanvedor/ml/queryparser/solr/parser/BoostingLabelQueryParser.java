/*
 * Turns an analyzed query into a weighted title query. Each labeled token becomes a payload term
 * clause on the title field, boosted by its label's weight in boostLabels. The clause is required
 * when the label is "PRD" and optional otherwise. Runs of grouped tokens are then added as
 * optional sloppy phrase queries, so documents that contain whole chunks score higher. parse runs
 * analysisQueryString before building, and the builders read the inherited labels, tokens,
 * labelTokens and groups arrays.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class BoostingLabelQueryParser extends BaseQueryParser {

  private final Map<String, Float> boostLabels;

  private final int slope;

  private final Logger logger = Logger.getLogger(this.getClass());

  public BoostingLabelQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req, SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer, Map<String, Float> boostLabels, int slopeValue) {
    super(qstr, localParams, params, req);
    this.tagger = queryTagger;
    this.tokenizer = shcTokenizer;
    this.slope = slopeValue;
    this.boostLabels = boostLabels;
  }

  @Override
  public Query parse() throws SyntaxError {

    Query q = null;
    try {
      analysisQueryString();

      // Both steps share one try block, so a failure in either one is logged with the query string
      // and params and then rethrown as a SyntaxError.
      q = createLabelQuery();
    } catch (final Exception e) {
      logger.error("Query failed, query string " + getString() + ", params " + params, e);
      throw new SyntaxError(e);
    }
    return q;
  }

  public BooleanQuery createLabelQuery() throws Exception {
    // Returns null, not an empty query, when there are no labels or no tokens, and parse hands
    // that null straight back.
    if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
      return null;
    }

    BooleanQuery mainQuery = createBoostingLabelQuery(labelTokens, labels);

    BooleanQuery phraseQuery = createPhraseQuery(labels, labelTokens, groups);
    // The phrase part is attached only when at least one chunk was found, so a query with no
    // grouped tokens has just the term clauses.
    if (!phraseQuery.clauses().isEmpty())
      mainQuery.add(phraseQuery, SHOULD);

    return mainQuery;

  }


  /**
   * The index walks labels, so the tokens argument (labelTokens at the call site) must be at least
   * as long. Each boost is looked up by the label text, so every label that occurs needs an entry
   * in boostLabels.
   */
  private BooleanQuery createBoostingLabelQuery(String[] tokens, String[] labels) {
    BooleanQuery booleanQuery = new BooleanQuery();
    for (int i = 0; i < labels.length; i++) {
      PayloadTermQuery payloadTermQuery = new PayloadTermQuery(new Term("title", tokens[i]), new SumPayloadFunction());
      payloadTermQuery.setBoost(boostLabels.get(labels[i]));
      if (labels[i].equals("PRD")) {
        booleanQuery.add(payloadTermQuery, MUST);
      } else {
        booleanQuery.add(payloadTermQuery, SHOULD);
      }
    }
    return booleanQuery;
  }

  /**
   * Example: groups [B, I, I, B, I] give phrases (t0 t1 t2) and (t3 t4). At i=1 a phrase opens,
   * takes t0 because groups[0] is "B", then t1. At i=2 it adds t2, and the "B" at i=3 closes it.
   * At i=4 a second phrase opens with t3 and t4. A "B" followed by another "B" makes no phrase.
   */
  private BooleanQuery createPhraseQuery(String[] labels, String[] tokens, String[] groups) {
    BooleanQuery booleanQuery = new BooleanQuery();
    PhraseQuery phraseQuery = null;
    for (int i = 0; i < groups.length; i++) {
      if (groups[i].equals("B")) {
        if (phraseQuery != null)
          booleanQuery.add(phraseQuery, SHOULD);
        phraseQuery = null;
      } else {
        if (phraseQuery == null) {
          phraseQuery = new PhraseQuery();
          phraseQuery.setSlop(slope);
          // The boost is fixed when the phrase opens, so it comes from the label of the chunk's
          // first "I" token, and the slop comes from the constructor's slopeValue.
          phraseQuery.setBoost(boostLabels.get(labels[i]));
        }
        // the chunk starts at the preceding "B" token
        if (groups[i - 1].equals("B"))
          phraseQuery.add(new Term("title", tokens[i - 1]));
        phraseQuery.add(new Term("title", tokens[i]));
      }
    }
    // The last chunk has no closing "B", so it is added here after the loop.
    if (phraseQuery != null)
      booleanQuery.add(phraseQuery, SHOULD);
    return booleanQuery;
  }
}
