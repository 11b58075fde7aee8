package org.apache.solr.handler;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.schema.SortableDoubleField;
import org.apache.solr.schema.SortableFloatField;
import org.apache.solr.schema.SortableIntField;
import org.apache.solr.schema.SortableLongField;
import org.apache.solr.schema.TrieField;
import org.apache.solr.search.QueryParsing;

public class RangedRequestHandler extends StandardRequestHandler {
	
	
	static final String FACET_COUNTS = "facet_counts";
	static final String FACET_RANGE = "facet.range";
	static final String ALIAS = "alias";
	static final String FACET_FIELDS = "facet_fields";
	static final String FIELD = "field";
	//param for range facet
	static final String FACET_RANGE_SIZE = "facet.range.size";
	static final String FACET_RANGE_LIMIT = "facet.range.limit";
	//param for statistic facet
	static final String FACET_STATISTIC = "facet.statistic";
	static final String FACET_STATISTIC_MAX_DECIMAL_EXPONENT = "facet.statistic.maxdecexp";
	static final String FACET_STATISTIC_PERCENT = "facet.statistic.percent";
	
	static final String FACET_RANGES = "facet_ranges_ext";
	
	static final String ALIASES = "aliases";
	
	static final int MAX_DECIMAL_EXPONENT = 18;
	static final int DEFAULT_DECIMAL_EXPONENT = 2;

	static final String MAX_DECIMAL_MASK = "000000000000000000";
	
	protected enum RangeType {
		SIMPLE_INTEGER,
		DECIMAL};
	/**
	 * Start and end are inclusive bounds as printed, and count is the sum of the facet counts that
	 * fall inside.
	 */
	protected class RangeData {
		private double startValue;
		
		private double endValue;
		
		private int count;
	}
	protected class SourceFacetData {
		private double value;
		private int count;
		
		public SourceFacetData(double value, int count) {
			super();
			this.value = value;
			this.count = count;
		}
		
	}
	protected class FacetDataComparator implements Comparator<SourceFacetData> {

		@Override
		public int compare(SourceFacetData o1, SourceFacetData o2) {
			// This orders entries by value, ascending.
			if (o1.value > o2.value) {
				return 1;
			}
			return o2.value <= o1.value ? 0 : -1;
		}
		
	}
	
	@Override
    public void handleRequestBody(SolrQueryRequest req, SolrQueryResponse rsp) throws Exception
    {

		super.handleRequestBody(req, rsp);
		// The facet_ranges_ext list exists only when facet=true. Both range outputs below add into
		// it.
		if (req.getParams().getBool("facet", false)) {
			//create new facet item
			((NamedList)rsp.getValues().get(FACET_COUNTS)).add(FACET_RANGES, new NamedList());
		}
		
		rsp.getValues().add(ALIASES, new NamedList());
		String[] fields = req.getParams().getParams(FIELD);
		if (fields != null) {
			for (String field : fields) {
				
				String alias = req.getParams().getFieldParam(field, ALIAS);
				if (alias != null && !alias.equals("")) {
				//FIELD & ALIAS
						((NamedList)rsp.getValues().get(ALIASES)).add(field, alias);
				}
					
			}
		}
		
		fields = req.getParams().getParams("facet.field");
		if (fields != null) {
			for (String facetField : fields) {
				
				String alias = req.getParams().getFieldParam(facetField, ALIAS);
				// An alias already given through the field parameter wins over one given for the
				// facet field.
				if (alias != null && !alias.equals("") && (((NamedList)rsp.getValues().get(ALIASES)).get(facetField) == null)) {
					((NamedList)rsp.getValues().get(ALIASES)).add(facetField, alias);
				}
				
				// Without facet=true there are no facet counts to build ranges from.
				if (!req.getParams().getBool("facet", false))
					continue;
				String fieldAndStat = facetField;
				SolrParams localParams = QueryParsing.getLocalParams(facetField, req.getParams());
				//local params with ex=dt: take the field from "v" and the output name from "key"
				if (localParams != null && localParams.get("ex") != null && localParams.get("ex").equalsIgnoreCase("dt")) {
					// With ex=dt, options are read for the field named in v, while output uses
					// key, or the field when no key is given.
					facetField = localParams.get("v");
					fieldAndStat = localParams.get("key", facetField);
				}
				//if field.facet.range is set
				if (req.getParams().getBool(fpname(facetField, FACET_RANGE), false)) {
					//try to add facet.range data
					int rangeSize = req.getParams().getInt(fpname(facetField, FACET_RANGE_SIZE), 100);
					// A size of zero would make the division below fail.
					if (rangeSize <= 0) {
						throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, fpname(facetField, FACET_RANGE_SIZE) + " must be a positive number");
					}

					// The source counts are looked up under fieldAndStat, so a local-params key
					// must match the name under which facet_fields was filled.
					NamedList namedList_facet = (NamedList) ((NamedList)((NamedList)rsp.getValues().get(FACET_COUNTS)).get(FACET_FIELDS)).get(fieldAndStat);
					//generate SUMM facet
					NamedList newFacet = new NamedList();
					//find MAX value in facet
					Double maxValue = 0.0;
					//if facet is sorted by index and numeric, the last entry holds the max value
					
					if (isSortedByValue(facetField, req.getParams(), req.getSchema())) {
						// In index order, the last entry holds the largest value.
						if (namedList_facet.size() > 0) {
							maxValue = Double.parseDouble(namedList_facet.getName(namedList_facet.size() - 1));
						}
					} else {
						for (int j = 0; j < namedList_facet.size(); j++) {
							if (maxValue < Double.parseDouble(namedList_facet.getName(j))) {
								maxValue = Double.parseDouble(namedList_facet.getName(j));
							}
						}						
					}


					//generate range capacity
					Map<Integer, Integer> ranges = new TreeMap<Integer, Integer>();
					//calculate each range
					for (int i = 0; i < namedList_facet.size(); i++) {
						double val = Double.parseDouble(namedList_facet.getName(i));
						// The division is rounded down. With rangeSize 100, the value 250.7 falls
						// into bucket 2, printed as "200 TO 299", and -50 into bucket -1, printed as
						// "-100 TO -1".
						int range = (int) Math.floor(val/rangeSize);
						Integer current = ranges.get(range);
						ranges.put(range, (current == null ? 0 : current) + (Integer)namedList_facet.getVal(i));
					}
					//put results in NamedList
					for (Map.Entry<Integer, Integer> entry : ranges.entrySet()) {
						int i = entry.getKey();
						if (entry.getValue() > 0) {
							newFacet.add(i*rangeSize + " TO " + ((i+1)*rangeSize - 1), entry.getValue());
						}
					}
					//set result
					((NamedList) ((NamedList)rsp.getValues().get(FACET_COUNTS)).get(FACET_RANGES)).add(fieldAndStat, newFacet);	
				} else if (req.getParams().getBool(fpname(facetField, FACET_STATISTIC), false)) {
					int max_dec_exp = req.getParams().getFieldInt(facetField, FACET_STATISTIC_MAX_DECIMAL_EXPONENT, DEFAULT_DECIMAL_EXPONENT);
					// The value is clamped to 18 because the mask below has only 18 digits to take
					// from.
					if (max_dec_exp > MAX_DECIMAL_EXPONENT) {
						max_dec_exp = MAX_DECIMAL_EXPONENT;
					}
					int percent = req.getParams().getFieldInt(facetField, FACET_STATISTIC_PERCENT, 10);
					NamedList namedList_facet = (NamedList) ((NamedList)((NamedList)rsp.getValues().get(FACET_COUNTS)).get(FACET_FIELDS)).get(fieldAndStat);
					if (namedList_facet.size() > 0) {
						
						//generate SUMM facet
						NamedList newFacet = new NamedList(); 
						List<SourceFacetData> sourceFacetData = new ArrayList<SourceFacetData>();
						int commonCount = 0;
						for (int i = 0; i < namedList_facet.size(); i++) {
							commonCount += (Integer)namedList_facet.getVal(i);
							sourceFacetData.add(new SourceFacetData(Double.parseDouble(namedList_facet.getName(i)), (Integer)namedList_facet.getVal(i)));
						}
						FacetDataComparator comparator = new FacetDataComparator();
						// An index-sorted numeric facet is already ascending. Any other sort order
						// needs sorting by value.
						if (!isSortedByValue(facetField, req.getParams(), req.getSchema()))
							Collections.sort(sourceFacetData, comparator);
						// This is the target count per statistic range, as a share of all counted
						// documents. With 250 documents and percent 10 it is 25. It is raised to
						// at least 1 so that small totals still form ranges.
						int rangeSize = commonCount*percent/100;
						if (rangeSize < 1) 
							rangeSize = 1;
						long sameInteger = 0;
						RangeType type = RangeType.SIMPLE_INTEGER;
						// A single whole value keeps SIMPLE_INTEGER. Any other input may switch to
						// DECIMAL or compute a shared leading part.
						if (sourceFacetData.size() > 1 || (sourceFacetData.get(0).value > (int)sourceFacetData.get(0).value)) {
							//интервал считается дробным, если разница между начальным и конечным значением меньше 10
							if (sourceFacetData.get(sourceFacetData.size() - 1).value - sourceFacetData.get(0).value < 10) {
								type = RangeType.DECIMAL;
							} else if ((long)(sourceFacetData.get(sourceFacetData.size() - 1).value/sourceFacetData.get(0).value) <= 1) { 
								//values share a common leading part: strip it when computing exponents
								long dif = (long)sourceFacetData.get(sourceFacetData.size() - 1).value - (long)sourceFacetData.get(0).value;
								long exp = (long)(Math.pow(10, calcIntExp(dif, type)+1));
								// This is the leading part that all values share, and it is
								// ignored when exponents are sized. For values 1230 to 1290, dif
								// is 60 and calcIntExp gives 1, so exp is 100 and sameInteger is
								// 1200.
								sameInteger = (long)(sourceFacetData.get(0).value*1.0/exp)*exp;
							}
						}
						//double value == value from source data
						double curValue = sourceFacetData.get(0).value;
						List<RangeData> ranges = new ArrayList<RangeData>(0);
						// prepare first range with summ sourceFacetData.get(0)
						Exponent currentExp = culcExp(curValue, type, sameInteger, max_dec_exp);
						RangeData currentRangeData = new RangeData();
						ranges.add(currentRangeData);
						currentRangeData.startValue = startRange(curValue, currentExp, type, max_dec_exp);
						boolean rangeClosed = false;
						currentRangeData.count = sourceFacetData.get(0).count;
						// The values must be in ascending order here. Either the index sort
						// guarantees this, or the list was sorted above.
						for (int i = 1; i < sourceFacetData.size(); i++) {
							double prevValue = curValue;
							curValue = sourceFacetData.get(i).value;
							//current range is already closed
							if (rangeClosed) {
								
								// Values that do not reach past the closed range's end are added
								// to its count without reopening it.
								if (endRange(curValue, currentExp, type, max_dec_exp) > currentRangeData.endValue) {
									//value is past the end of the closed range: start a new one
									currentExp = culcExp(curValue, type, sameInteger, max_dec_exp);
									ranges.add(currentRangeData = new RangeData());
									currentRangeData.startValue = startRange(curValue, currentExp, type, max_dec_exp);
									rangeClosed = false;
								}
							} else if (isForcedFacetEnd(curValue, prevValue, currentExp, type, sameInteger, max_dec_exp)) {
								currentExp = culcExp(curValue, type, sameInteger, max_dec_exp);
								//MUST finish current range -> finish current range and start new range
								if (ranges.size() > 0) {
									currentRangeData.endValue = endRange(prevValue, culcExp(prevValue, type, sameInteger, max_dec_exp), type, max_dec_exp);
									ranges.add(currentRangeData = new RangeData());
									currentRangeData.startValue = startRange(curValue, currentExp, type, max_dec_exp);
								}
							} else if ((currentRangeData.count + sourceFacetData.get(i).count) <= rangeSize) {
								//value still fits into the current range
							} else {
								//current range is full

								if (startRange(curValue, culcExp(curValue, type, sameInteger, max_dec_exp), type, max_dec_exp) >= endRange(prevValue, currentExp, type, max_dec_exp) ) {
									//close the current range and start a new one with the current value
									currentRangeData.endValue = endRange(prevValue, currentExp, type, max_dec_exp);


									currentExp = culcExp(curValue, type, sameInteger, max_dec_exp);
									ranges.add(currentRangeData = new RangeData());
									currentRangeData.startValue = startRange(curValue, currentExp, type, max_dec_exp);
									
									
								} else {
									rangeClosed = true;
									//close the current range; a new one starts once a value passes its end
									currentRangeData.endValue = endRange(prevValue, currentExp, type, max_dec_exp);
								}
							}
							// The count is added in every branch, including to a closed range or a
							// newly started one.
							currentRangeData.count += sourceFacetData.get(i).count;
						}
						//finish final range
						currentRangeData.endValue = endRange(curValue, currentExp, type, max_dec_exp);
						//if max_dec_exp > 0 create mask of format 0.000000000 ( max_dec_exp digits after dot in mask)
						//else create mask like 0
						//default locale symbols with '.' as decimal separator
						DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
						// The separator is fixed to '.' so that the labels do not depend on the
						// server locale.
						decimalFormatSymbols.setDecimalSeparator('.');
						StringBuffer mask = new StringBuffer().append('0');
						if (max_dec_exp > 0) {
							// With max_dec_exp 2 the mask is "0.00".
							mask.append('.').append(MAX_DECIMAL_MASK.substring(0, max_dec_exp));
						}
						DecimalFormat formatter = new DecimalFormat(mask.toString(), decimalFormatSymbols);
						for (RangeData range: ranges) {
							newFacet.add(formatter.format(range.startValue) + " TO " + formatter.format(range.endValue), range.count);		
						}
						((NamedList) ((NamedList)rsp.getValues().get(FACET_COUNTS)).get(FACET_RANGES)).add(fieldAndStat, newFacet);	
					}
				}
			}			
		}
    }
	//true if facet is sorted by index and the field type is numeric
	private boolean isSortedByValue(String field, SolrParams params, IndexSchema schema) {
		int limit = params.getFieldInt(field, org.apache.solr.common.params.FacetParams.FACET_LIMIT, 100);
		String sort = params.getFieldParam(field, org.apache.solr.common.params.FacetParams.FACET_SORT, limit>0 ? org.apache.solr.common.params.FacetParams.FACET_SORT_COUNT : org.apache.solr.common.params.FacetParams.FACET_SORT_INDEX); 
		if (sort.equals(org.apache.solr.common.params.FacetParams.FACET_SORT_COUNT_LEGACY)) {
			sort = org.apache.solr.common.params.FacetParams.FACET_SORT_COUNT;
		} else if (sort.equals(org.apache.solr.common.params.FacetParams.FACET_SORT_INDEX_LEGACY)) {
			sort = org.apache.solr.common.params.FacetParams.FACET_SORT_INDEX;
		}
		// True only for index sort on a sortable or trie numeric type. The default sort is count
		// when the limit is positive, and index otherwise.
		return sort.equals(org.apache.solr.common.params.FacetParams.FACET_SORT_INDEX) && (schema.getField(field).getType() instanceof SortableDoubleField || schema.getField(field).getType() instanceof SortableIntField || schema.getField(field).getType() instanceof SortableLongField || schema.getField(field).getType() instanceof SortableFloatField || schema.getField(field).getType() instanceof TrieField);
		}


	protected class Exponent {
		/**
		 * The integer exponent is a power of ten, for example 100. The decimal exponent is a digit
		 * count after the point.
		 */
		long integerExponent;
		long decimalExponent;
	}
	
	//CULC LAST EXPONENT BASED ON VALUE
	protected Exponent culcExp(double value, RangeType type, Long sameInteger, int max_decimal_exponent) {
		Exponent exponent = new Exponent();
		// A value of 1 or less leaves the exponent at 0. The next step turns that into 1, so the
		// integer exponent is never 0.
		if (value > 1) {
			exponent.integerExponent = (long)Math.pow(10, calcIntExp(value - sameInteger, type));
		}
		if (exponent.integerExponent == 0) {
			exponent.integerExponent = 1;
		}
		if (type == RangeType.DECIMAL) {
			if (value == 0) {
				exponent.decimalExponent = max_decimal_exponent;
			} else {
				long exp = 0;
				double doubleVal = value - (long)value;
				//count leading zeros of the fractional part, bounded by max_decimal_exponent
				while ((long)(doubleVal *= 10) == 0 && exp <= max_decimal_exponent) {
					exp++;
				}
				exponent.decimalExponent = ++exp;
			}
		}
		return exponent;

	}

	//number of digits of the integer part minus one
	long calcIntExp(double value, RangeType type) {
		// Negative input is not handled separately here. For 345 the text is "345", so the result
		// is 2.
		String strValue = "" + (long)value;
		return strValue.length() - 1;

	}
	protected double startRange(double value, Exponent exp, RangeType type, int maxDecExp) {
		double result = 0;
		if (type == RangeType.DECIMAL) {
			int intVal = (int)value;
			double decimalExponent;
			long mirrorExponent;
			long lessMirrorExponent;
			if (exp.decimalExponent < maxDecExp) {
				decimalExponent = Math.pow(10, -exp.decimalExponent - 1);
				mirrorExponent = (long)Math.pow(10, exp.decimalExponent + 1);
				lessMirrorExponent = (long)Math.pow(10, exp.decimalExponent);
			} else {
				decimalExponent = Math.pow(10, -exp.decimalExponent);
				mirrorExponent = (long)Math.pow(10, exp.decimalExponent);
				lessMirrorExponent = (long)Math.pow(10, exp.decimalExponent - 1);
			}
			
			// The BigDecimal is built from the exact binary value of the fraction. Scale mode 0 is
			// ROUND_UP, so the fraction is rounded away from zero to decimalExponent+1 digits.
			BigDecimal decValue = new BigDecimal((value - intVal));
			decValue = decValue.setScale((int)exp.decimalExponent + 1,0);
			//decValue must be value of X in desimal exponent
			//example: decValue == 0.4587 then X == 4587
			
			result = intVal + decimalExponent*intStartRange(decValue.doubleValue()*mirrorExponent, lessMirrorExponent);
		} else {
			result = intStartRange(value, exp.integerExponent);
			
		}
		return result;
	}
	protected double intStartRange(double value, long exp) {
		double result = 0;
		if (value < 1) {
			result = 0;
		} else if (value < 5) {
			result = 1;
		} else if (value < 10) {
			result = 5;
		} else if (exp == 1) {
			result = value;
		} else {
			// This rounds down to the exponent, then down to the nearest half step. With exp 100,
			// the value 347 gives 300 and the value 380 gives 350.
			result = (long)(value/exp)*exp;
			//round down to a multiple of half the exponent
			result = result + (long)(value - result)/(exp/2) * (exp/2);
		}
		return result;
	}
	
	protected double endRange(double value, Exponent exp, RangeType type, int maxDecExp) {
		//если у value нет дробной части, то увеличиваем его
		if (!(value > (int)value)) {
			value = value + Math.pow(10, -maxDecExp);
		}
		double result = 0;
		if (type == RangeType.DECIMAL) {
			int intVal = (int)value;
			double decimalExponent;
			long mirrorExponent;
			long lessMirrorExponent;
			if (exp.decimalExponent < maxDecExp) {
				decimalExponent = Math.pow(10, -exp.decimalExponent - 1);
				mirrorExponent = (long)Math.pow(10, exp.decimalExponent + 1);
				lessMirrorExponent = (long)Math.pow(10, exp.decimalExponent);
			} else {
				decimalExponent = Math.pow(10, -exp.decimalExponent);
				mirrorExponent = (long)Math.pow(10, exp.decimalExponent);
				lessMirrorExponent = (long)Math.pow(10, exp.decimalExponent - 1);
			}
			
			BigDecimal decValue = new BigDecimal((value - intVal));
			decValue = decValue.setScale((int)exp.decimalExponent + 1,0);
			//decValue must be value of X in desimal exponent
			//example: decValue == 0.4587 then X == 4587
			
			result = intVal + decimalExponent*intEndRange(decValue.doubleValue()*mirrorExponent, lessMirrorExponent);

		} else {
			result = intEndRange(value, exp.integerExponent);
		}
		// The end is pulled down by one unit of the last printed decimal, so it sits just below
		// the next range's start. With maxDecExp 2, an end of 350 is printed as 349.99.
		return result - Math.pow(10, -maxDecExp);
	}
	
	protected double intEndRange(double value, long exp) {
		double result = 0;
		if (value < 5) {
			result = 5;
		} else if (value < 10) {
			result = 10;
		} else if (exp == 1) {
			result = value;
		} else {
			// With exp 100 and value 347, result is 300 and halfPart is 0. Remainder 4.7 is
			// positive and becomes one half step, so the end is 350.
			result = (long)(value/exp)*exp;
			//whole half-exponent steps above the rounded value
			double halfPart = (long)(value - result)/(exp/2)*(exp/2);
			double remainder = (value - result - halfPart)/(exp/10);
			//remainder is either positive or zero
			remainder = remainder <= 0 ? remainder : (long)(remainder/remainder)*(exp/2);
			result = result + halfPart + remainder;
			//make sure the end lies above the value
			if (value >= result) {
				result = result + (exp/2);
			}
		}
		return result;
	}
	
	boolean isForcedFacetEnd(double curValue, double prevValue, Exponent curExponent, RangeType type, Long sameInteger, int maxDecExp) {
		boolean result = false;
		if (type == RangeType.DECIMAL) {
			// In DECIMAL mode, a change of integer part always closes the range.
			result = (int)curValue > (int)prevValue;
			if (!result) {
				//integer part unchanged: check the fractional part against the decimal exponent
				double decimalExponent = Math.pow(10, -(curExponent.decimalExponent - 1));
				result = curValue - (int)curValue >= decimalExponent;
				// When the previous value is not positive, the range is not closed. Instead the
				// exponents are recomputed in place on the object passed in, so the caller's
				// currentExp changes.
				if (result && !(prevValue > 0)) {
					result = false;
					//пересчитаем экспоненты
					Exponent newExp = culcExp(curValue, type, sameInteger, maxDecExp);
					curExponent.decimalExponent = newExp.decimalExponent;
					curExponent.integerExponent = newExp.integerExponent;
				}
			}
		} else {
			// A new range is forced once the value, without the shared leading part, reaches ten
			// times the current exponent. With exponent 10 this happens at 100.
			result = curValue - sameInteger >= curExponent.integerExponent *10;
		}
		return result;
	}

	/**
	 * For field "price" and "facet.range" this gives "f.price.facet.range".
	 */
	protected String fpname(String field, String param) {
		StringBuilder builder = new StringBuilder();
		builder.append("f.");
		builder.append(field);
		builder.append('.');
		builder.append(param);
		return builder.toString();
	}
}
