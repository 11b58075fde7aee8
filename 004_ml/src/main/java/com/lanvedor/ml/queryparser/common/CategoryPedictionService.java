package com.lanvedor.ml.queryparser.common;

import com.lanvedor.ml.queryparser.bean.CategoryPredictionObject;
import com.lanvedor.ml.queryparser.bean.VcsEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.noggit.ObjectBuilder;

/**
 * Client of the category prediction service: GET serviceApi?q=..&amp;minProbability=..&amp;maxNumber=..
 * answered by {"categories":[{"vertical":..,"category":..,"score":..},..]}.
 */
public class CategoryPedictionService {

	private static final Logger logger = Logger.getLogger(CategoryPedictionService.class);

	private static final int CONNECT_TIMEOUT = 2000;
	private static final int READ_TIMEOUT = 5000;

	/**
	 * The predicted categories of the query, best first. When the service cannot be reached the
	 * list is empty, so the caller searches without categories.
	 */
	@SuppressWarnings("unchecked")
	public static List<CategoryPredictionObject> callService(String serviceApi, String query, double minProbability,
			String maxNumber) {
		List<CategoryPredictionObject> result = new ArrayList<CategoryPredictionObject>();
		try {
			String url = serviceApi + (serviceApi.contains("?") ? "&" : "?") + "q="
					+ URLEncoder.encode(query, "UTF-8") + "&minProbability=" + minProbability + "&maxNumber="
					+ URLEncoder.encode(maxNumber, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			try (InputStream in = connection.getInputStream()) {
				Map<String, Object> answer = (Map<String, Object>) ObjectBuilder
						.fromJSON(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (Map<String, Object> category : (List<Map<String, Object>>) answer.get("categories")) {
					VcsEntry vcs = new VcsEntry((String) category.get("vertical"), (String) category.get("category"));
					result.add(new CategoryPredictionObject(vcs, ((Number) category.get("score")).floatValue()));
				}
			}
		} catch (IOException e) {
			logger.error("Category prediction service " + serviceApi + " failed for query " + query + ": " + e);
		}
		return result;
	}
}
