/*
 * Builds a title query in which every analyzed token becomes a payload term clause, required when
 * labeled "PRD" and optional otherwise. It then adds optional payload near queries, one per chunk
 * of grouped tokens. A chunk starts at any token followed by an "I" and ends before the next "B".
 * The chunk queries use the constructor's slop and need no fixed order. parse runs
 * analysisQueryString first and turns any failure into a SyntaxError.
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
import org.apache.lucene.search.Query;
import org.apache.lucene.search.payloads.PayloadNearQuery;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.SyntaxError;

public class ChunkingLabelQueryParser extends BaseQueryParser {

  private final Logger logger = Logger.getLogger(getClass());

  private int slope;

  public ChunkingLabelQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req, SHCQueryTagger queryTagger, SHCTokenizer shcTokenizer, int slope) {
    super(qstr, localParams, params, req);
    this.tagger = queryTagger;
    this.tokenizer = shcTokenizer;
    this.slope = slope;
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

    // The true argument disables coordination, so the score is not scaled by how many optional
    // clauses matched.
    BooleanQuery bquery = new BooleanQuery(true);
    // The bound is tokens.length, but labelTokens and labels are indexed too, so both must be at
    // least that long.
    for (int i = 0; i < tokens.length; i++) {
      PayloadTermQuery termQuery = new PayloadTermQuery(new Term("title", labelTokens[i]), new SumPayloadFunction());
      if (labels[i].equals("PRD")) {
        bquery.add(termQuery, MUST);
      } else {
        bquery.add(termQuery, SHOULD);
      }
    }
    BooleanQuery phraseQuery = createPhraseQuery(labelTokens, groups);
    // createPhraseQuery returns null when it finds no chunk, hence the null check.
    if (phraseQuery != null && !phraseQuery.clauses().isEmpty()) {
      bquery.add(phraseQuery, SHOULD);
    }
    return bquery;

  }

  /**
   * Example: groups [B, I, I, B, B, I] give near queries (t0 t1 t2) and (t4 t5). At i=0 the next
   * group is "I", so t0, t1 and t2 are gathered until the "B" at 3. i is reset to 2 and the loop
   * moves on to 3, whose next group is "B", so 3 is skipped. i=4 gathers t4 and t5 up to the end.
   * A lone token never forms a chunk.
   */
  protected BooleanQuery createPhraseQuery(String[] tokens, String[] groups) {
    BooleanQuery booleanQuery = null;
    PayloadNearQuery nearQuery = null;

    for (int i = 0; i < groups.length; i++) {
      if (i == groups.length - 1 || !groups[i + 1].equals("I")) {
        continue;
      }
      List<SpanQuery> spanQueries = new ArrayList<SpanQuery>();
      spanQueries.add(new PayloadTermQuery(new Term("title", tokens[i]), new SumPayloadFunction()));
      int j;
      for (j = i + 1; j < groups.length; j++) {
        if (groups[j].equals("B")) {
          break;
        }
        spanQueries.add(new PayloadTermQuery(new Term("title", tokens[j]), new SumPayloadFunction()));
      }
      // The false argument lets the chunk's terms match in any order within slope positions.
      nearQuery = new PayloadNearQuery(spanQueries.toArray(new SpanQuery[spanQueries.size()]), slope, false);
      if (booleanQuery == null) {
        booleanQuery = new BooleanQuery();
      }
      booleanQuery.add(nearQuery, SHOULD);
      // the "B" token at j starts the next chunk
      i = j - 1;
    }
    return booleanQuery;
  }
}
