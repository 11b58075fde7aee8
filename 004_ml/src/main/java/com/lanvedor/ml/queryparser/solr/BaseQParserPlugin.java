/*
 * Shared base for Solr query parser plugins that build one tagger and one tokenizer per plugin
 * instance on the first request and then reuse them. Subclasses parse their own settings in init
 * and keep the raw list in args, then in createParser call createQueryTagger and createTokenizer
 * while the matching field is still null. The tagger comes from the query_tagger list: a model
 * name plus optional filter classes loaded through the core's resource loader. The tokenizer wraps
 * the query analyzer of the field type named by qp_analyzer, or the schema's own analyzer.
 */
package com.lanvedor.ml.queryparser.solr;

import com.lanvedor.ml.queryparser.tokenize.QueryParserTokenizer;
import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.QueryTaggerFilter;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.SolrResourceLoader;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParserPlugin;

public abstract class BaseQParserPlugin extends QParserPlugin {

	protected static final String QUERY_TAGGER = "query_tagger";
	protected static final String TAGGER_MODEL = "taggerModel";
	protected static final String TAGGER_FILTERS = "taggerfilters";
	protected static final String CLASS_ATTR = "class";
	protected static final String SLOPE = "slope";

	protected static final String BOOST_TAGS = "boostTags";
	protected static final String BOOST_FIELDS = "boostFields";
	protected static final String MM = "mm";
	protected static final String QP_ANALYZER = "qp_analyzer";

	private final Logger logger = Logger.getLogger(BaseQParserPlugin.class);

	/**
	 * Volatile so the unlocked null check in subclasses' createParser sees a tagger that was fully
	 * built under the lock in createQueryTagger.
	 */
	protected volatile SHCQueryTagger tagger;
	protected SHCTokenizer tokenizer;
	protected NamedList<?> args;

	private SolrResourceLoader loader;
	private String model;
	private String fieldType;

	private Object paramsObject;
	private Object filterParams;

	/**
	 * Convert the given {@link NamedList} with values of {@link String}
	 * to a {@link Map} with {@link String} keys and {@link Float} values
	 * 
	 * @param namedList
	 * @return
	 */
	protected Map<String, Float> convertToFloatMap(NamedList<?> namedList) {
		Map<String, Float> result = new HashMap<String, Float>();

		// Non-String values such as nested lists are skipped, and a String that is not a number
		// makes parseFloat throw; brand="2.5" yields brand→2.5f. A null list throws
		// NullPointerException when iterated.
		for (Map.Entry<String, ?> entry : namedList) {
			if (entry.getValue() instanceof String)
				result.put(entry.getKey(),
						Float.parseFloat((String) entry.getValue()));
		}

		return result;
	}

	/**
	 * Convert the given {@link NamedList} with values of {@link String} to a
	 * {@link Map} with {@link String} keys and {@link String} values
	 * 
	 * @param namedList
	 * @return
	 */
	protected Map<String, String> convertToStringMap(NamedList<?> namedList) {
		Map<String, String> result = new HashMap<String, String>();

		// As in convertToFloatMap, non-String values are dropped.
		for (Map.Entry<String, ?> entry : namedList) {
			if (entry.getValue() instanceof String)
				result.put(entry.getKey(), (String) entry.getValue());
		}

		return result;
	}

	/**
	 * Does nothing when there is no query_tagger list, which leaves tagger null; subclasses then
	 * call this method again on every request. The tagger is published only once its filters are
	 * added, and concurrent first requests build it once.
	 */
	protected synchronized void createQueryTagger(SolrQueryRequest request) {
		if (tagger != null)
			return;
		try {
			paramsObject = args.get(QUERY_TAGGER);
			if (!(paramsObject instanceof NamedList))
				return;

			@SuppressWarnings("unchecked")
			NamedList<Object> taggerParams = (NamedList<Object>) paramsObject;

			model = (String) taggerParams.get(TAGGER_MODEL);
			loader = request.getCore().getResourceLoader();

			SHCQueryTagger newTagger = new SHCQueryTagger(model);

			filterParams = taggerParams.get(TAGGER_FILTERS);
			// With no taggerfilters list, the tagger is published without filters.
			if (filterParams == null || !(filterParams instanceof NamedList)) {
				tagger = newTagger;
				return;
			}

			for (Map.Entry<String, ?> entry : (NamedList<?>) filterParams) {
				@SuppressWarnings("unchecked")
				Map<String, String> params = convertToStringMap((NamedList<String>) entry
						.getValue());
				// Removing the class entry first means the filter's Map constructor gets only its
				// own settings; a filter value that is not a list fails the cast with
				// ClassCastException, which the handler below does not catch.
				QueryTaggerFilter filter = loader.newInstance(params.remove(CLASS_ATTR),
						QueryTaggerFilter.class, new String[0],
						new Class[] { Map.class }, new Object[] { params });
				// Resource-aware filters are informed before they are added, so their resources
				// are loaded before the tagger is published.
				if (filter instanceof ResourceLoaderAware) {
					((ResourceLoaderAware) filter).inform(loader);
				}
				newTagger.addFilter(filter);
			}
			tagger = newTagger;

		} catch (IOException ex) {
			// On IOException the tagger stays null, so the next request tries again; the error is
			// rethrown naming the model.
			logger.error(ex, ex);
			throw new IllegalArgumentException("Model " + model + " must be useable",
					ex);
		}
	}

	protected void createTokenizer(SolrQueryRequest request) {
		Analyzer analyzer = null;

		// When set, qp_analyzer must name a field type in the schema, whose query-time analyzer
		// replaces the schema-wide one.
		fieldType = (String) args.get(QP_ANALYZER);
		if (fieldType != null)
			analyzer = request.getSchema().getFieldTypeByName(fieldType)
					.getQueryAnalyzer();
		else
			analyzer = request.getSchema().getQueryAnalyzer();
		// Each call builds a new tokenizer and replaces the field; subclasses call this only while
		// tokenizer is null.
		tokenizer = new QueryParserTokenizer(analyzer);
	}

	@Override
	public void init(NamedList nl) {
		args = nl;
	}

	protected SHCQueryTagger getTagger() {
		return this.tagger;
	}

	protected void setTagger(SHCQueryTagger tagger) {
		this.tagger = tagger;
	}

	protected SHCTokenizer getTokenizer() {
		return this.tokenizer;
	}

	protected void setTokenizer(SHCTokenizer tokenizer) {
		this.tokenizer = tokenizer;
	}
	
}
