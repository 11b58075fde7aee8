/*
 * Extends simple faceting so that a field can carry a regular expression that filters its facet
 * terms. For such fields, the request's limit is lifted and a sort is fixed before counting, so
 * every term is counted. getTermCounts then keeps only terms whose whole text matches the pattern,
 * up to the limit taken from the parameters as first given. Regex flags come from a per-field flag
 * parameter.
 */
package org.apache.solr.request;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.AvettyFacetParams;
import org.apache.solr.common.params.FacetParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.params.TermsParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.handler.component.ResponseBuilder;
import org.apache.solr.search.DocSet;

public class AvettiSimpleFacet extends SimpleFacets
{

	/**
	 * These are the parameters as first given, before modifyParameters rewrites limit and sort, so
	 * getTermCounts can read the regex and the requested limit from them.
	 */
	SolrParams oldParams;

	public AvettiSimpleFacet(SolrQueryRequest req, DocSet docs, SolrParams params)
	{
		// This constructor passes the parameters unchanged, so no limit is lifted here.
		super(req, docs, params, null);
		oldParams = params;
	}
	public AvettiSimpleFacet(SolrQueryRequest req, DocSet docs, SolrParams params, ResponseBuilder rb)
	{
		super(req, docs, modifyParameters(req, params), rb);
		oldParams = params;

	}

	private static ModifiableSolrParams modifyParameters(SolrQueryRequest req, SolrParams params)
	{
		// Starts from the request's full parameters, not the params argument, and overrides
		// per-field sort and limit only for fields that have an aregexp value.
		ModifiableSolrParams modifParams = new ModifiableSolrParams(req.getParams());
		if (modifParams.getParams(FacetParams.FACET_FIELD) != null)
		for (String facet_field : modifParams.getParams(FacetParams.FACET_FIELD))
		{
			if (params.getFieldParam(facet_field, AvettyFacetParams.AREGEXP) != null)
			{
				// lift the limit (-1, Solr's "no limit"), so we end up with *all* possible
				// terms before filtering them by the regexp; the sort stays the one the request's
				// own limit gives
				String limitParamName = fpname(facet_field, FacetParams.FACET_LIMIT);
				int limit = params.getFieldInt(facet_field, FacetParams.FACET_LIMIT, 100);
				// Any per-field sort that was given is kept. Failing that, a positive limit
				// (default 100) gives count sort, and zero or a negative limit gives index sort.
				modifParams.set(fpname(facet_field, FacetParams.FACET_SORT), params.getFieldParam(facet_field, FacetParams.FACET_SORT, limit > 0 ? FacetParams.FACET_SORT_COUNT : FacetParams.FACET_SORT_INDEX));
				modifParams.set(limitParamName, -1);
			}
		}
		return modifParams;
	}

	protected static String fpname(String field, String param)
	{
		// For field "cat" and param "facet.limit", this returns "f.cat.facet.limit".
		return "f." + field + '.' + param;
	}
	@Override
	public NamedList getTermCounts(String field, DocSet base) throws IOException
	{
		NamedList result = null;
		NamedList tempResult = super.getTermCounts(field, base);

		String regexp = oldParams.getFieldParam(field, AvettyFacetParams.AREGEXP);



		// The pattern is null when the field has no aregexp, and then the unfiltered counts are
		// returned as they are.
		final Pattern pattern = regexp != null ? Pattern.compile(regexp, resolveRegexpFlags(field, params)) : null;


		if(pattern != null)
		{
			int limit = oldParams.getFieldInt(field, FacetParams.FACET_LIMIT, 100);
			result = new NamedList();
			// Walks terms in the order of the lifted-limit result. The limit counts down only on
			// matches, so -1 never reaches zero and keeps every match, while 0 returns an empty
			// list. For example, limit 2 over a, b, c with a and c matching yields a and c.
			Iterator iter = tempResult.iterator();
			// a negative limit means no limit
			while (iter.hasNext() && limit != 0)
			{
				Map.Entry<String,Integer> term = (Map.Entry<String, Integer>) iter.next();
				// matches() requires the whole term to match, not just a substring.
				if (pattern != null && pattern.matcher(term.getKey()).matches())
				{
					result.add(term.getKey(), term.getValue());
					limit--;
				}
			}

			//temp result is useless - delete
			tempResult = null;
		}
		else
			result = tempResult;
		return result;
	}


	int resolveRegexpFlags(String field, SolrParams params)
	{
		// Each value names a TermsRegexpFlag in any letter case, for example "case_insensitive"
		// becomes CASE_INSENSITIVE. The flag values are ORed together, and no values gives 0.
		String[] flagParams = params.getFieldParams(field, AvettyFacetParams.FACET_AREGEXP_FLAG);
		if (flagParams == null)
		{
			return 0;
		}
		int flags = 0;
		for (String flagParam : flagParams)
		{
			try
			{
				flags |= TermsParams.TermsRegexpFlag.valueOf(flagParam.toUpperCase(Locale.ENGLISH)).getValue();
			} catch (IllegalArgumentException iae)
			{
				// An unknown flag name fails the whole request with BAD_REQUEST rather than being
				// ignored.
				throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, "Unknown terms regex flag '" + flagParam + "'");
			}
		}
		return flags;
	}
}
