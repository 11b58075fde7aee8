/*
 * Stand-in for the outside category prediction service that
 * com.lanvedor.ml.queryparser.common.CategoryPedictionService calls. It answers
 * GET /predict?q=..&minProbability=..&maxNumber=.. with
 * {"categories":[{"vertical":..,"category":..,"score":..},..]}, computed from a category table
 * of lines "vertical<TAB>category<TAB>keyword keyword ..": a category's score is its share of the
 * query words found among the keywords of all categories.
 * Listens on 127.0.0.1 only; the port is the second argument, or the system property
 * category.prediction.port (default 18089).
 */
package categoryprediction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CategoryPredictionServer {

	private final List<String[]> categories = new ArrayList<String[]>();
	private final List<Set<String>> keywords = new ArrayList<Set<String>>();
	private final HttpServer server;

	public CategoryPredictionServer(List<String> table, int port) throws IOException {
		for (String line : table) {
			String[] columns = line.split("\t");
			if (columns.length < 3)
				continue;
			categories.add(new String[] { columns[0], columns[1] });
			keywords.add(new HashSet<String>(Arrays.asList(columns[2].toLowerCase(Locale.ROOT).split("\\s+"))));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/predict", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		byte[] body = predict(params.getOrDefault("q", ""),
				Double.parseDouble(params.getOrDefault("minProbability", "0")),
				Integer.parseInt(params.getOrDefault("maxNumber", "1"))).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String predict(String query, double minProbability, int maxNumber) {
		String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
		int[] hits = new int[categories.size()];
		int total = 0;
		for (int c = 0; c < categories.size(); c++) {
			for (String word : words)
				if (keywords.get(c).contains(word))
					hits[c]++;
			total += hits[c];
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int c = 0; c < categories.size(); c++)
			if (hits[c] > 0 && (double) hits[c] / total >= minProbability)
				order.add(c);
		order.sort((a, b) -> hits[b] - hits[a]);
		StringBuilder json = new StringBuilder("{\"categories\":[");
		for (int i = 0; i < order.size() && i < maxNumber; i++) {
			String[] category = categories.get(order.get(i));
			json.append(i > 0 ? "," : "").append("{\"vertical\":\"").append(category[0])
					.append("\",\"category\":\"").append(category[1]).append("\",\"score\":")
					.append((double) hits[order.get(i)] / total).append("}");
		}
		return json.append("]}").toString();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1)
			throw new IllegalArgumentException("Arguments: <category table> [port]");
		int port = args.length > 1 ? Integer.parseInt(args[1])
				: Integer.getInteger("category.prediction.port", 18089);
		CategoryPredictionServer server = new CategoryPredictionServer(Files.readAllLines(Paths.get(args[0])), port);
		server.start();
		System.out.println("Category prediction stand-in on http://127.0.0.1:" + server.getPort() + "/predict");
	}
}
