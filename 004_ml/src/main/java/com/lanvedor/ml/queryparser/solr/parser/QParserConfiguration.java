package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.bean.CategoryPredictionObject;
import com.lanvedor.ml.queryparser.bean.VcsEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;

/**
 * Request settings of the category prediction parser, local params first:
 * <ul>
 * <li><b>cats</b> categories given with the request, "vertical_category:score" separated by
 * commas; a missing score counts as 1</li>
 * <li><b>callCPService</b> whether to ask the category prediction service (default false)</li>
 * </ul>
 */
public class QParserConfiguration {

	private static final String CATS = "cats";
	private static final String CALL_CP_SERVICE = "callCPService";

	private final String cats;
	private final boolean callCPService;

	public QParserConfiguration(SolrParams localParams, SolrParams params, SolrQueryRequest req) {
		SolrParams all = localParams == null ? params : SolrParams.wrapDefaults(localParams, params);
		this.cats = all.get(CATS);
		this.callCPService = all.getBool(CALL_CP_SERVICE, false);
	}

	public boolean hasCatsFields() {
		return cats != null;
	}

	public List<CategoryPredictionObject> getCatsFields() {
		List<CategoryPredictionObject> result = new ArrayList<CategoryPredictionObject>();
		for (String cat : cats.split(",")) {
			String[] nameScore = cat.trim().split(":");
			if (nameScore[0].isEmpty())
				continue;
			String[] vc = nameScore[0].split("_", 2);
			float score = nameScore.length > 1 ? Float.parseFloat(nameScore[1]) : 1f;
			result.add(new CategoryPredictionObject(new VcsEntry(vc[0], vc.length > 1 ? vc[1] : null), score));
		}
		return result;
	}

	public boolean hasCallCPService() {
		return callCPService;
	}
}
