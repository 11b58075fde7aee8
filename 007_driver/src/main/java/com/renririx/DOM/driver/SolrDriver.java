/*
 * Wraps a SolrJ HTTP client for one Solr URL and offers static helpers that set parameters on a
 * SolrQuery and return the same object, so callers can chain them. The helpers cover query text,
 * filter queries, field list, sort, paging, facets, highlighting, a time limit and a boost setup
 * for edismax search. The constructors build the client once, optionally putting URL-encoded
 * credentials into the URL. query and getResults then run a query and pull out its documents. Both
 * instance calls report errors by printing the stack trace and returning null, so callers test for
 * null instead of catching exceptions.
 */
package com.renririx.DOM.driver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;

public class SolrDriver {
	public String solrUrlStr;
	/**
	 * Stays null if construction threw RemoteSolrException; DataFeederToSolr calls it directly to
	 * add documents.
	 */
	public HttpSolrClient solrClient;

	// ? * \ ( ) + - [ ] " ~ && || ^ ! { } : 
	// The BACKSLASH character is the escape character, you have to escape it as well
	public static List<String> SPECIAL_CHARACTERS = new ArrayList<String>(Arrays.asList( "\\", "+", "-", "&&", "||" ,"!" ,"(" ,")" ,"{" ,"}" ,"[" ,"]" ,"^" ,"\"" ,"~" ,"*" ,"?" ,":"));
	
	public SolrDriver(String solrUrlStr) {
		this.solrUrlStr = solrUrlStr;
		try {
			this.solrClient = new HttpSolrClient(this.solrUrlStr);
		} catch (HttpSolrClient.RemoteSolrException e) {
			e.printStackTrace(System.out);
		}
	}
	
	public SolrDriver(String solrUrl, String solrUsername, String solrPassword) {
		// Credentials go into the URL only when both are non-null and non-empty; otherwise the URL
		// is used as given.
		if(solrUsername != null && solrPassword != null && !solrUsername.isEmpty() && !solrPassword.isEmpty()) {
			String uname = solrUsername;
			try {
				uname = URLEncoder.encode(uname, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			String passwd = solrPassword;
			try {
				passwd = URLEncoder.encode(passwd, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			if(solrUrl != null) {
				String httpStr = solrUrl.startsWith("https://") ? "https://" : "http://";
				if(solrUrl.startsWith(httpStr)) solrUrl = solrUrl.substring(httpStr.length());
				this.solrUrlStr = httpStr + uname + ":" + passwd + "@" + solrUrl;
			} else {
				this.solrUrlStr = solrUrl;
			}
		} else {
			this.solrUrlStr = solrUrl;
		}
		try {
			this.solrClient = new HttpSolrClient(this.solrUrlStr);
		} catch (HttpSolrClient.RemoteSolrException e) {
			e.printStackTrace(System.out);
		}
	}

	public static SolrQuery createQuery() {
		return new SolrQuery();
	}

	/**
	 * Turns the query into an edismax search with boost queries, but only when the sort field in
	 * settings is search_score or absent; otherwise the query comes back unchanged. The sort,
	 * location and time entries of settings must be HashMap instances, and the query must already
	 * have query text.
	 */
	public static SolrQuery setScore(SolrQuery query, String sentimentField, Map<String, Object> settings) {
		List<String> scoreFields = new ArrayList<String>(Arrays.asList("search_score"));
		List<String> nameMode = new ArrayList<String>(Arrays.asList("search", "location"));
		
		/*
		 * SETTINGS
		 */
		String scName = scoreFields.get(0);
		if(settings.containsKey("sort")) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> sort = (HashMap<String, Object>) settings.get("sort");
			if(sort.containsKey("field")) scName = String.valueOf(sort.get("field"));
		}
		
		String keywordPhraseSt = null;
		if(settings.containsKey("keywordPhrase")) keywordPhraseSt = String.valueOf(settings.get("keywordPhrase"));
		
		
		Boolean hasLocationOnly = false;
		
		Double latitudeMax = 0D, latitudeMin = 0D, longitudeMax = 0D, longitudeMin = 0D;
		
		/*
		 *  LOCATION RESTRICTION
		 */
		if(settings.containsKey("location")) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> locationSts = (HashMap<String, Object>) settings.get("location");
			if(locationSts.containsKey("hasLocationOnly")) hasLocationOnly = Boolean.parseBoolean(String.valueOf(locationSts.get("hasLocationOnly")));
			if(locationSts.containsKey("latitudeMax")) latitudeMax = Double.parseDouble(String.valueOf(locationSts.get("latitudeMax")));
			if(locationSts.containsKey("latitudeMin")) latitudeMin = Double.parseDouble(String.valueOf(locationSts.get("latitudeMin")));
			if(locationSts.containsKey("longitudeMax")) longitudeMax = Double.parseDouble(String.valueOf(locationSts.get("longitudeMax")));
			if(locationSts.containsKey("longitudeMin")) longitudeMin = Double.parseDouble(String.valueOf(locationSts.get("longitudeMin")));
		}

		/*
		 * Sentiment field
		 */
		if(sentimentField == null) sentimentField = "";
		// A given name n becomes n_final_sentiment_score_f, while a null or empty name falls back
		// to dom_sentiment_score_f.
		if(sentimentField.length() > 0) sentimentField += "_final_sentiment_score_f";
		else sentimentField = "dom_sentiment_score_f";
		
		/*
		 * BUILDING QUERY
		 */
		Long untilDate = new Date().getTime();
		if(settings.containsKey("time")) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> timeSts = (HashMap<String, Object>) settings.get("time");
			if(timeSts.containsKey("untilDate")) {
				untilDate = Long.parseLong(String.valueOf(timeSts.get("untilDate")));
			}
		}
		if(untilDate == null) untilDate = new Date().getTime();
		// 7 × 24 × 3600 × 1000 ms; the recency boosts cover the week before untilDate, which
		// defaults to now.
		Long weekInMilis = 604800000L;
		Long weekAgo = untilDate - weekInMilis;
		if(scoreFields.contains(scName)) {

			String mode = null;
			if(hasLocationOnly) mode = nameMode.get(1);
			else mode = nameMode.get(0);
			
			String boostString = "";
			
			// CLEAN UP keywordPhraseFilterQuery
			String keywordPhraseFilterQuery = query.getQuery();
			// The field prefix is removed so edismax searches the qf fields: text_th:(a OR b)
			// becomes (a OR b), and *:* becomes empty, in which case q.alt supplies the query.
			if(keywordPhraseFilterQuery.equals("*:*")) keywordPhraseFilterQuery = "";
			else if(keywordPhraseFilterQuery.contains(":")) keywordPhraseFilterQuery = keywordPhraseFilterQuery.substring(keywordPhraseFilterQuery.indexOf(":")+1);
			query.setQuery(keywordPhraseFilterQuery);
			// End of keywordPhraseFilterQuery
			
			query.setParam("defType", new String[] { "edismax" });
			query.setParam("stopwords", new String[] { "true" });
			query.setParam("lowercaseOperators", new String[] { "true" });
			query.setParam("q.alt", new String[] {"*"});
			query.setParam("qf", new String[] { "text_th^1 title_th^0.5 tags_ss^0.125" });
			query.setParam("pf", new String[] { "text_th^1 title_th^0.5 tags_ss^0.125" });
			
			/*
			 * For engagement
			 */
			boostString += "engagement_score_l:[1 TO 99]^32";
			boostString += " engagement_score_l:[100 TO 999]^64";
			boostString += " engagement_score_l:[1000 TO 4999]^128";
			boostString += " engagement_score_l:[5000 TO 9999]^256";
			boostString += " engagement_score_l:[10000 TO *]^512";
			
			/*
			 * For positive or negative sentiment
			 */
			boostString += " " + sentimentField + ":[* TO -2]^8";
			boostString += " " + sentimentField + ":[2 TO *]^8";
			
			// mode is only ever search or location here; the default label falls into the search
			// case.
			switch (mode) {
			default:
			case "search":
				boostString += " updated_at_l:[" + weekAgo + " TO *]^6";
				boostString += " created_at_l:[" + weekAgo + " TO *]^6";
				break;
			case "location":
				boostString += " updated_at_l:[" + weekAgo + " TO *]^8";
				boostString += " created_at_l:[" + weekAgo + " TO *]^4";
				// A zero in any bound disables the box boost. Otherwise the box shrinks by a
				// quarter of its span on each side, so latitude 10 to 20 gives a boosted range of
				// 12.5 to 17.5.
				if(latitudeMax != 0D && latitudeMin != 0D && longitudeMax != 0D && longitudeMin != 0D) {
					Double difLa = Math.abs(latitudeMax - latitudeMin);
					Double difLo = Math.abs(longitudeMax - longitudeMin);
					Double slightLa = difLa / 4;
					Double slightLo = difLo / 4;
					Double minLa = latitudeMin + slightLa;
					Double maxLa = latitudeMax - slightLa;
					Double minLo = longitudeMin + slightLo;
					Double maxLo = longitudeMax - slightLo;
					boostString += " location_latitude_f:[" + minLa + " TO " + maxLa + "]^128";
					boostString += " location_longitude_f:[" + minLo + " TO " + maxLo + "]^128";
				}
				break;
			}
			query.setParam("bq", new String[] { boostString });
		}
		
		return query;
	}
	
	public static String escapingSpecialCharacter(String query) {
		if(query != null) {
			for (String sc : SPECIAL_CHARACTERS) {
				// Backslash comes first in SPECIAL_CHARACTERS, so backslashes already in the text
				// are doubled before the other characters gain theirs. For example, a:b becomes
				// a\:b and && becomes \&&.
				query = query.replace(sc, "\\" + sc);
			}
		}
		return query;
	}
	
	/*
	 * QUERY
	 */
	public static SolrQuery setParameter(SolrQuery solrQuery, String key, String val) {
		solrQuery.setParam(key, new String[] { val });
		return solrQuery;
	}
	
	public static SolrQuery setParameter(SolrQuery solrQuery, String key, boolean val) {
		solrQuery.setParam(key, val);
		return solrQuery;
	}
	
	public static SolrQuery setQuery(SolrQuery solrQuery, String queries) {
		solrQuery.setQuery(queries);
		return solrQuery;
	}
	
	public static SolrQuery addFilterQuery(SolrQuery solrQuery, String queries) {
		solrQuery.addFilterQuery(queries);
		return solrQuery;
	}
	
	/**
	 * Replaces any filter queries already set with this one, unlike addFilterQuery, which appends.
	 */
	public static SolrQuery setFilterQueries(SolrQuery solrQuery, String query) {
		solrQuery.setFilterQueries(query);
		return solrQuery;
	}

	public static SolrQuery addAggregateDateField(SolrQuery solrQuery, String field, Date start, Date end, String gap) {
		solrQuery.setFacet(true);
		solrQuery.addDateRangeFacet(field, start, end, gap);
		return solrQuery;
	}
	
	public static SolrQuery addAggregateNumberField(SolrQuery solrQuery, String field, Number start, Number end, Number gap) {
		solrQuery.setFacet(true);
		solrQuery.addNumericRangeFacet(field, start, end, gap);
		return solrQuery;
	}
	
	public static SolrQuery addAggregateIntervalsOfNumberField(SolrQuery solrQuery, String field, String[] intervals) {
		solrQuery.setFacet(true);
		solrQuery.addIntervalFacets(field, intervals);
		return solrQuery;
	}
	
	public static SolrQuery addAggregateField(SolrQuery solrQuery, String field) {
		solrQuery.setFacet(true);
		solrQuery.addFacetField(field);
		return solrQuery;
	}
	
	public static SolrQuery addAggregatePivotField(SolrQuery solrQuery, String fields) {
		solrQuery.setFacet(true);
		solrQuery.addFacetPivotField(fields);
		return solrQuery;
	}
	
	public static SolrQuery addAggregateQuery(SolrQuery solrQuery, String query) {
		solrQuery.setFacet(true);
		solrQuery.addFacetQuery(query);
		return solrQuery;
	}
	
	public static SolrQuery setAggregatedQueryPrefix(SolrQuery solrQuery, String field, String value) {
		solrQuery.setFacet(true);
		solrQuery.setFacetPrefix(field, value);
		return solrQuery;
	}
	
	/**
	 * true orders facet values by index (term order), false by count.
	 */
	public static SolrQuery setAggregatedSort(SolrQuery solrQuery, boolean sort) {
		if(sort) 
			solrQuery.setFacetSort("index");
		else
			solrQuery.setFacetSort("count");
		return solrQuery;
	}
	
	public static SolrQuery setAggregatedResultMinCount(SolrQuery solrQuery, int val) {
		solrQuery.setFacetMinCount(val);
		return solrQuery;
	}
	
	public static SolrQuery setAggregatedResultLimit(SolrQuery solrQuery, int limit) {
		solrQuery.setFacetLimit(limit);
		return solrQuery;
	}

	public static SolrQuery addDisplayField(SolrQuery solrQuery, String displayedField) {
		solrQuery.addField(displayedField);
		return solrQuery;
	}
	
	public static SolrQuery setDisplayFields(SolrQuery solrQuery, String commaSeparatedFields) {
		solrQuery.setFields(commaSeparatedFields);
		return solrQuery;
	}
	
	public static SolrQuery addSort(SolrQuery solrQuery, String field, boolean isAsc) {
		if(isAsc) solrQuery.addSort(field, SolrQuery.ORDER.asc);
		else solrQuery.addSort(field, SolrQuery.ORDER.desc);
		return solrQuery;
	}
	
	public static SolrQuery addOrUpdateSort(SolrQuery solrQuery, String field, boolean isAsc) {
		if(isAsc) solrQuery.addOrUpdateSort(field, SolrQuery.ORDER.asc);
		else solrQuery.addOrUpdateSort(field, SolrQuery.ORDER.desc);
		return solrQuery;
	}
	
	public static SolrQuery setSort(SolrQuery solrQuery, String field, boolean isAsc) {
		if(isAsc) solrQuery.setSort(field, SolrQuery.ORDER.asc);
		else solrQuery.setSort(field, SolrQuery.ORDER.desc);
		return solrQuery;
	}
	
	public static SolrQuery setPagingFromOffset(SolrQuery solrQuery, int offset, int pageSize) {
		// A negative offset or page size leaves start and rows untouched.
		if (offset > -1 && pageSize > -1) {
			solrQuery.setStart(offset);
			solrQuery.setRows(pageSize);
		}
		return solrQuery;
	}
	
	public static SolrQuery setPagingFromTo(SolrQuery solrQuery, int from, int to) {
		// Both ends are inclusive: from 10 to 19 gives start 10 and 10 rows.
		int pageSize = to - from + 1;
		if (from > -1 && to > -1 && pageSize > -1) {
			solrQuery.setStart(from);
			solrQuery.setRows(pageSize);
		}
		return solrQuery;
	}
	
	/**
	 * Selects one page out of data_size rows, where page is 0-based when startFrom0 is true and
	 * 1-based otherwise. With 25 rows, 10 per page and page 3 one-based, the index is 2 of 3
	 * pages, giving start 20 and rows 5. A page outside the range leaves the query unchanged.
	 */
	public static SolrQuery setPaging(SolrQuery solrQuery, long data_size, int maxDataPerPage, int page, boolean startFrom0) {
		if (data_size > -1 && maxDataPerPage > 0) {
			long numberOfPages = data_size / maxDataPerPage;
			long remainder = data_size % maxDataPerPage;
			if (remainder > 0)
				numberOfPages += 1;
			if (startFrom0 == false)
				page--;
			if (page > -1 && page < numberOfPages) {
				int start = page * maxDataPerPage;
				int row;
				// Every page before the last is full; the last gets the remainder, or a full page
				// when the size divides evenly.
				if (page < numberOfPages - 1) {
					row = maxDataPerPage;
				} else if (remainder > 0) {
					row = (int) remainder;
				} else {
					row = maxDataPerPage;
				}
				if (start > -1 && row > -1) {
					solrQuery.setStart(start);
					solrQuery.setRows(row);
				}
			}
		}
		return solrQuery;
	}

	public static SolrQuery addHighlightField(SolrQuery solrQuery, String displayField) {
		solrQuery.setHighlight(true);
		solrQuery.addHighlightField(displayField);
		return solrQuery;
	}

	public static SolrQuery setHighlight(SolrQuery solrQuery, String prefix, String postfix) {
		solrQuery.setHighlight(true);
		solrQuery.setHighlightSimplePre(prefix);
		solrQuery.setHighlightSimplePost(postfix);
		return solrQuery;
	}
	
	public static SolrQuery setIncludeScore(SolrQuery solrQuery, boolean isIncludeScore) {
		solrQuery.setIncludeScore(isIncludeScore);
		return solrQuery;
	}
	
	public static SolrQuery setTimeOut(SolrQuery solrQuery, Integer millisecond) {
		// Zero or negative leaves no time limit set, and a null value throws here.
		if(millisecond > 0) {
			solrQuery.setTimeAllowed(millisecond);
		}
		return solrQuery;
	}
	
	/**
	 * Returns null when the server or transport fails; getResults then yields null too, which is
	 * how DataFeederToSolr detects a failed page.
	 */
	public QueryResponse query(SolrQuery query) {
		QueryResponse response = null;
		try {
			response = solrClient.query(query);
		} catch (SolrServerException e) {
			e.printStackTrace(System.out);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		return response;
	}
	
	/**
	 * Sends only the query text, with no other parameters.
	 */
	public QueryResponse query(String query) {
		SolrQuery sQuery = new SolrQuery();
		sQuery.setQuery(query);
		return this.query(sQuery);
	}
	
	public SolrDocumentList getResults(QueryResponse response) {
		SolrDocumentList result = null;
		try {
			// A null response raises a NullPointerException here, which is caught so the method
			// returns null.
			result = response.getResults();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return result;
	}
}
