package com.lanvedor.ml.queryparser.search;

import org.apache.lucene.search.payloads.PayloadFunction;

/**
 * Scores a document by the sum of the payload scores of its matches. A document whose matches
 * carry no payloads scores 1, so the query's other factors decide.
 */
public class SumPayloadFunction extends PayloadFunction {

	@Override
	public float currentScore(int docId, String field, int start, int end, int numPayloadsSeen,
			float currentScore, float currentPayloadScore) {
		return currentScore + currentPayloadScore;
	}

	@Override
	public float docScore(int docId, String field, int numPayloadsSeen, float payloadScore) {
		return numPayloadsSeen > 0 ? payloadScore : 1;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && getClass() == obj.getClass();
	}
}
