package org.apache.solr.handler.component;

import java.io.IOException;

import org.apache.solr.common.params.FacetParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.AvettiSimpleFacet;
import org.apache.solr.request.SimpleFacets;

/**
 * The facet component, counting through AvettiSimpleFacet so that facet.aregexp applies.
 */
public class AvettiFacetComponent extends FacetComponent
{
	@Override
	public void process(ResponseBuilder rb) throws IOException
	{
		if (rb.doFacets)
		{
			SolrParams params = rb.req.getParams();
			SimpleFacets f = new AvettiSimpleFacet(rb.req, rb.getResults().docSet, params, rb);
			NamedList<Object> counts = f.getFacetCounts();
			String[] pivots = params.getParams(FacetParams.FACET_PIVOT);
			if (pivots != null && pivots.length > 0)
			{
				NamedList v = new PivotFacetHelper(rb.req, rb.getResults().docSet, params, rb).process(pivots);
				if (v != null)
					counts.add(PIVOT_KEY, v);
			}
			rb.rsp.add("facet_counts", counts);
		}
	}
}
