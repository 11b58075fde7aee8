package com.lanvedor.ml.queryparser.bean;

/**
 * A vertical and a category of the catalogue, as the category prediction service names them.
 */
public class VcsEntry {

	private String vertical;
	private String category;

	public VcsEntry(String vertical, String category) {
		this.vertical = vertical;
		this.category = category;
	}

	public String getVertical() {
		return vertical;
	}

	public String getCategory() {
		return category;
	}

	@Override
	public String toString() {
		return vertical + "_" + category;
	}
}
