/*
 * Builds a multi-field query (labeled title, unlabeled title, description, brand, color) and can
 * then split it by predicted category. The predictions come from the configuration's cats fields
 * or, when the configuration asks for it, from CategoryPedictionService called with the raw query
 * string. Each prediction pairs a copy of the main query with a required categories term, and the
 * prediction's score weights that pair. With no predictions, the plain main query is returned.
 */
package com.lanvedor.ml.queryparser.solr.parser;

import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.lanvedor.ml.queryparser.bean.CategoryPredictionObject;
import com.lanvedor.ml.queryparser.bean.VcsEntry;
import com.lanvedor.ml.queryparser.common.CategoryPedictionService;
import com.lanvedor.ml.queryparser.search.SumPayloadFunction;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class CategoryPredictionQueryParser extends MoreFieldQueryParser {

  private final Logger logger = Logger.getLogger(CategoryPredictionQueryParser.class);

  /**
   * Set from request params only on the service path of parse, and overwritten on each such call,
   * like minProbability and maxNumber.
   */
  private String categoryServiceApi;

  private static final String CP_SERVICE_PARAM = "serviceApi";

  private static final String CATEGORIES = "categories";

  private final QParserConfiguration configuration;

  private double minProbability;

  private String maxNumber;

  private static final String MIN_PROBS_PARAM = "minProbability";

  private static final String MAX_NUMBER_PARAM = "maxNumber";

  public CategoryPredictionQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req, Map<String, Float> boostLabels, Map<String, Float> boostFields, int slopeValue, SHCQueryTagger tagger, SHCTokenizer tokenizer) {
    super(qstr, localParams, params, req, boostLabels, boostFields, slopeValue);
    this.tagger = tagger;
    this.tokenizer = tokenizer;
    // Built once per parser from the same params; parse consults it to choose where predictions
    // come from.
    this.configuration = new QParserConfiguration(localParams, params, req);
  }

  @Override
  public Query parse() throws SyntaxError {

    Query query = null;
    try {
      analysisQueryString();
      BooleanQuery mainQuery = buildMainQuery();
      // Cats fields from the configuration win. The service is called only when there are none and
      // hasCallCPService is true.
      if (configuration.hasCatsFields()) {
        List<CategoryPredictionObject> cposList = configuration.getCatsFields();
        if (cposList != null && !cposList.isEmpty()) {

          query = addCatsQuery(mainQuery, cposList);
        } else {
          return mainQuery;
        }

      } else if (!configuration.hasCallCPService()) {
        query = mainQuery;
      } else {
        this.categoryServiceApi = params.get(CP_SERVICE_PARAM);
        // Defaults when the request omits them are minProbability 1 and maxNumber "1". maxNumber
        // stays a string and is passed to the service unchanged.
        this.minProbability = params.getDouble(MIN_PROBS_PARAM, 1);
        this.maxNumber = params.get(MAX_NUMBER_PARAM, "1");

        // The service receives the raw qstr, not the analyzed tokens.
        List<CategoryPredictionObject> cposList = CategoryPedictionService.callService(categoryServiceApi, qstr, minProbability, maxNumber);
        if (cposList != null && !cposList.isEmpty()) {
          query = addCatsQuery(mainQuery, cposList);
        } else {
          // A null or empty prediction list falls back to the main query without any category
          // clause.
          return mainQuery;
        }
      }
    } catch (Exception e) {
      logger.error("Query string --> " + getString(), e);
      throw new SyntaxError(e);
    }
    return query;
  }

  @Override
  protected BooleanQuery buildMainQuery() throws Exception {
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
    if (brandq != null && !brandq.clauses().isEmpty())
      mainQuery.add(brandq, SHOULD);

    BooleanQuery colorQuery = createColorQuery(tokens, labels);
    if (colorQuery != null && !colorQuery.clauses().isEmpty()) {
      // Only the color block gets a field weight here, from the "color" entry of boostFields. The
      // brand block is added with whatever boost its builder gave it.
      colorQuery.setBoost(boostFields.get("color"));
      mainQuery.add(colorQuery, SHOULD);
    }

    return mainQuery;
  }


  /**
   * Example: vertical "Tools", category "Drills" and score 0.8 give one SHOULD clause, (main copy
   * MUST, categories:tools_drills MUST)^0.8. A blank vertical with category "Drills" gives
   * "_drills". When both are blank the prediction is skipped, so a list of only blank entries
   * returns an empty BooleanQuery.
   */
  public BooleanQuery addCatsQuery(BooleanQuery mainQuery, List<CategoryPredictionObject> cpList) {
    BooleanQuery finalQuery = new BooleanQuery();
    for (int i = 0; i < cpList.size(); i++) {
      // Each prediction wraps its own copy of the main query, and the score is set as the boost on
      // the wrapper, not on the copy.
      BooleanQuery subQuery = mainQuery.clone();
      CategoryPredictionObject cpo = cpList.get(i);
      VcsEntry vcs = cpo.getVcsObject();
      String catValue = "";
      if (StringUtils.isNotBlank(vcs.getVertical()))
        catValue += vcs.getVertical();
      if (StringUtils.isNotBlank(vcs.getCategory()))
        catValue += "_" + vcs.getCategory();
      if (!StringUtils.isBlank(catValue)) {
        BooleanQuery ssubQuery = new BooleanQuery();
        ssubQuery.add(subQuery, MUST);
        ssubQuery.add(new PayloadTermQuery(new Term(CATEGORIES, catValue.toLowerCase().trim()), new SumPayloadFunction()), MUST);
        ssubQuery.setBoost(cpo.getScore());
        finalQuery.add(ssubQuery, SHOULD);
      }
    }

    return finalQuery;
  }
}
