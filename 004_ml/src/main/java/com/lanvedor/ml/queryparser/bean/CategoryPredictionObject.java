package com.lanvedor.ml.queryparser.bean;

/**
 * A predicted category of a query with its probability.
 */
public class CategoryPredictionObject {

	private VcsEntry vcsObject;
	private float score;

	public CategoryPredictionObject(VcsEntry vcsObject, float score) {
		this.vcsObject = vcsObject;
		this.score = score;
	}

	public VcsEntry getVcsObject() {
		return vcsObject;
	}

	public float getScore() {
		return score;
	}

	@Override
	public String toString() {
		return vcsObject + ":" + score;
	}
}
