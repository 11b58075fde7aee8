/*
 * Runs the normal query and, when it finds no documents and the response already holds a non-empty
 * spellcheck suggestions list, rewrites the query and runs it a second time. The rewrite takes the
 * first collation when collations exist and no separate spellcheck.q parameter was given.
 * Otherwise it puts the first suggestion in place of each misspelled token in the original query
 * string. The rewritten string is parsed with the request's defType, set on the response builder,
 * and searched again after the old "response" value is removed.
 */
package org.apache.solr.handler.component;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.params.SpellingParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.apache.solr.response.ResultContext;
import org.apache.solr.search.QParser;
import org.apache.solr.search.QParserPlugin;
import org.apache.solr.search.QueryParsing;
import org.apache.solr.search.SyntaxError;

public class AutoCorrectQueryComponent extends QueryComponent
{

	/**
	 * The replacement keeps the two captured separators around the token, so for name "helo" and
	 * suggestion "hello", "helo world" becomes "hello world".
	 */
	private final static String SUGGESTED_TOKEN_PATTERN = "$1%s$2";
	/**
	 * Matches the token only as a whole word: it must be preceded by the start or by non-letters,
	 * and followed by the end or by non-letters, so "helo" does not match inside "helos".
	 */
	private final static String MISSPELLED_TOKEN_PATTERN = "(^|[^\\p{Alpha}]+)%s($|[^\\p{Alpha}]+)";

	private final static String SPELL_CHECK_COLLATION = "collation";
	private final static String SPELL_CHECK_SUGGESTIONS = "suggestions";


	private final static String QUERY_RESPONSE = "response";


	@Override
	@SuppressWarnings({ "unchecked" })
	public void process(ResponseBuilder rb) throws IOException
	{
		super.process(rb);

		NamedList responseValues = rb.rsp.getValues();

		SimpleOrderedMap<NamedList> spellCheckResponse = (SimpleOrderedMap<NamedList>) responseValues.get("spellcheck");
		ResultContext queryResponse = (ResultContext) responseValues.get(QUERY_RESPONSE);

		// The retry happens only when the first search matched zero documents and a non-empty
		// suggestions list is present; otherwise the first result stands.
		if(queryResponse.docs.matches() == 0 && spellCheckResponse != null &&
		   spellCheckResponse.get(SPELL_CHECK_SUGGESTIONS) != null &&
		   spellCheckResponse.get(SPELL_CHECK_SUGGESTIONS).size() > 0)
		{

			//1. remove the OLD response values (so that search will be executed)
			responseValues.remove(QUERY_RESPONSE);

			//2. prepare the new query and resubmit search by invoking QueryComponent-'s process method

			//get the query string values
			SolrParams params = rb.req.getParams();
			String queryString = rb.getQueryString();
			queryString = this.getAutoCorrectionQuery(queryString, params, spellCheckResponse);

			// The rewritten string is read with the same parser type the request asked for,
			// falling back to Solr's default type.
			String defType = params.get(QueryParsing.DEFTYPE, QParserPlugin.DEFAULT_QTYPE);

			QParser parser;
			try
			{
				parser = QParser.getParser(queryString, defType, rb.req);
				Query query = parser.getQuery();
				// An empty parse result is replaced by an empty BooleanQuery, so setQuery is never
				// given null.
				if(query == null)
					query = new BooleanQuery();
				rb.setQuery(query);

			} catch (SyntaxError e)
			{
				e.printStackTrace();
			}
			//3. re-execute the search
			super.process(rb);



		}

	}



	//Generate the autocorrection query by firstly analyzing the collations for the original query
	//and secondary looking at the suggestions (if needed)
	@SuppressWarnings({ "unchecked" })
	private String getAutoCorrectionQuery(String originalQueryString, SolrParams params, SimpleOrderedMap spellCheckData)
	{
		String result = originalQueryString;

		NamedList <List<String>>suggestions = (NamedList <List<String>>)spellCheckData.get(SPELL_CHECK_SUGGESTIONS);
		if (suggestions != null && suggestions.size() > 0)
		{
			//check the collations first of all
			List collations =	suggestions.getAll(SPELL_CHECK_COLLATION);
			String spellCheckQuery = params.get(SpellingParams.SPELLCHECK_Q);
			// A collation is used only when no spellcheck.q parameter is set and at least one
			// collation exists; in every other case the per-token suggestions are merged into the
			// original string.
			if (spellCheckQuery == null && collations != null && collations.size() > 0) //just simply grab the first collation
				result = (String) collations.get(0);
			else  //fallback : build merged suggested correctio
				result = mergeSuggestions(result, suggestions);
		}

		return result;


	}

	//take each suggestion and replace it into the original query
	@SuppressWarnings({ "unchecked" })
	private String mergeSuggestions( final String originalQueryString, NamedList <List<String>>suggestions)
	{

		String result = originalQueryString;


		// Replacements are applied in suggestion order to the running result, so each later
		// pattern sees text already changed by earlier ones. Entries that are not NamedLists, such
		// as a collation string, are skipped.
		for (int i = 0; i < suggestions.size(); i++)
		{

			try
			{
				if(suggestions.getVal(i) instanceof NamedList)
				{
				// The token is quoted with Pattern.quote and the replacement with
				// Matcher.quoteReplacement, so regex symbols in the token, and $ or \ in the
				// replacement, are taken literally. Only the first suggestion string is used.
				Suggestion suggestionEntity = new Suggestion((NamedList) suggestions.getVal(i), suggestions.getName(i));
				//replace the suggestion in the result query string
				result = result.replaceAll(String.format(MISSPELLED_TOKEN_PATTERN, Pattern.quote(suggestionEntity.getName())), String.format(SUGGESTED_TOKEN_PATTERN, Matcher.quoteReplacement(suggestionEntity.getSuggestionStrings().get(0))));
				}
			} catch (WrongEntityFormat e)
			{
				// move to process the next possible suggestion as long this one is wrong
			}

		}

		return result;
	}

	/**
	 * Holds one misspelled token's name, offsets and suggestion strings, read from a spellcheck
	 * suggestion entry. Construction throws WrongEntityFormat when startOffset, endOffset or
	 * suggestion is missing, and mergeSuggestions catches this to skip that entry.
	 */
	private static class Suggestion
	{
		private static final String SPELL_CHECK_SUGGESTION = "suggestion";
		private static final String SPELL_CHECK_END_OFFSET = "endOffset";
		private static final String SPELL_CHECK_START_OFFSET = "startOffset";

		private String name = null;
		private Integer startOffset = null;
		private Integer endOffset = null;
		private List<String> suggestionStrings = new ArrayList<String>();



		public Integer getStartOffset()
		{
			return startOffset;
		}

		public Integer getEndOffset()
		{
			return endOffset;
		}

		public String getName()
		{
			return name;
		}

		@SuppressWarnings({ "unchecked" })
		public Suggestion(NamedList suggestion, String name) throws WrongEntityFormat
		{

			if(suggestion.get(SPELL_CHECK_START_OFFSET) != null &&
			   suggestion.get(SPELL_CHECK_END_OFFSET) != null &&
			   suggestion.get(SPELL_CHECK_SUGGESTION) != null) //just check the most significants

			{
				startOffset = (Integer) suggestion.get(SPELL_CHECK_START_OFFSET);
				endOffset = (Integer) suggestion.get(SPELL_CHECK_END_OFFSET);
				this.name = name;
				// Every value stored under "suggestion" is read as a set of strings and appended
				// in turn, so the list can hold duplicates across sets.
				for (Set<String> sugSet : (List<Set<String>>)suggestion.getAll(SPELL_CHECK_SUGGESTION))
				{
					suggestionStrings.addAll(sugSet);
				} ;

			}
			else throw new WrongEntityFormat();

		}

		public List<String> getSuggestionStrings()
		{
			return suggestionStrings;
		}



	}

	public static class WrongObjectFormat extends Exception {

	}

	/**
	 * Thrown by the Suggestion constructor when an entry lacks the fields it needs.
	 */
	public static class WrongEntityFormat extends Exception {

		private static final long serialVersionUID = 1L;

	}

}
