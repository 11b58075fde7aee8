/*
 * Combines optional clauses over several fields into one query. The labeled title, unlabeled title
 * and description queries are always added, while the brand and color queries join only when they
 * have clauses. The field builders are inherited from MoreFieldQueryParser and read the labels,
 * tokens, labelTokens and groups arrays, so parse runs analysisQueryString before building. Every
 * clause is SHOULD, so a match in any one field is enough.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class TitleBrandDesColorQueryParser extends MoreFieldQueryParser {

  private final Logger logger = Logger.getLogger(this.getClass());

  public TitleBrandDesColorQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req, SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer, Map<String, Float> boostLabels, int slopeValue, Map<String, Float> boostFields) {
    super(qstr, localParams, params, req, boostLabels, boostFields, slopeValue);
    this.tagger = queryTagger;
    this.tokenizer = shcTokenizer;
  }

  @Override
  public Query parse() throws SyntaxError {
    Query query = null;
    try {
      analysisQueryString();
      query = buildMainQuery();
    } catch (Exception e) {
      logger.error("Query string --> " + getString(), e);
      throw new SyntaxError(e);
    }
    return query;
  }

  @Override
  protected Query buildMainQuery() throws Exception {
    // Null when there are no labels or no tokens; parse returns it unchanged.
    if (ArrayUtils.isEmpty(labels) || ArrayUtils.isEmpty(tokens)) {
      return null;
    }

    BooleanQuery mainQuery = new BooleanQuery();
    BooleanQuery ltquery = createLabeledTitleQuery(labelTokens, labels, groups);
    mainQuery.add(ltquery, SHOULD);

    BooleanQuery unltquery = createUnlabeledTitleQuery(tokens, groups);
    mainQuery.add(unltquery, SHOULD);

    BooleanQuery descQuery = createDescriptionQuery(tokens, groups);
    mainQuery.add(descQuery, SHOULD);

    BooleanQuery brandq = createBrandQuery(tokens, labels);
    // Null or empty brand and color queries are left out, so the result never holds an empty
    // sub-query for them.
    if (brandq != null && !brandq.clauses().isEmpty())
      mainQuery.add(brandq, SHOULD);

    BooleanQuery colorQuery = createColorQuery(tokens, labels);
    if (colorQuery != null && !colorQuery.clauses().isEmpty()) {
      // Color gets its own weight from the "color" entry of boostFields; the other parts keep
      // whatever boosts their builders set.
      colorQuery.setBoost(boostFields.get("color"));
      mainQuery.add(colorQuery, SHOULD);
    }

    return mainQuery;
  }
}
