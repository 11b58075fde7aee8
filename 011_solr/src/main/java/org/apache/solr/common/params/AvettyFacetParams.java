/*
 * Defines facet parameter names for filtering facet terms by regex, plus regex flags.
 */
package org.apache.solr.common.params;

/**
 * Parameters used for facet.
 */
public interface AvettyFacetParams extends FacetParams
{

	static final String AREGEXP = FACET + ".aregexp";
	static final String FACET_AREGEXP_FLAG = AREGEXP + ".flag";



}
