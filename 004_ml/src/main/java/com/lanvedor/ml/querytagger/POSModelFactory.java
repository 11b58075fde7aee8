package com.lanvedor.ml.querytagger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import opennlp.tools.postag.POSModel;

/**
 * Loads POS models from file paths and keeps each one, so a path is read only once.
 */
public class POSModelFactory {

	private static final Map<String, POSModel> models = new ConcurrentHashMap<String, POSModel>();

	public static POSModel loadModel(String path) throws IOException {
		POSModel model = models.get(path);
		if (model == null) {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				model = new POSModel(in);
			} finally {
				in.close();
			}
			models.put(path, model);
		}
		return model;
	}
}
