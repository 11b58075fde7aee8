/*
 * Stand-in for the native HTML-to-PDF converter that the PDF generation service (002_service) starts
 * from <webapp>/Resources/bin with a port of its scan range; that converter can't be had.
 * It serves convert requests on the loopback address at that port: the request XML is POSTed, the page
 * at its SourceURL setting is fetched and the page's text is written as a PDF (by PDFBox) to its
 * DestFile setting. It answers 200, 400 for a request it can't read or that lacks SourceURL or
 * DestFile, 500 when the page can't be fetched or the PDF can't be written. It ends when its standard
 * input closes, that is when the service that started it stops or dies.
 */
package pdfgconverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Html2PdfConverter {

	private static final int LINES_PER_PAGE = 50;
	private static final int CHARS_PER_LINE = 90;

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", Html2PdfConverter::handle);
		server.start();
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String message = "OK";
		try {
			Map<String, String> settings = readSettings(exchange.getRequestBody().readAllBytes());
			String sourceURL = settings.get("SourceURL");
			String destFile = settings.get("DestFile");
			if (sourceURL == null || destFile == null) {
				status = 400;
				message = "The request needs the settings SourceURL and DestFile";
			} else {
				writePDF(pageText(sourceURL), new File(destFile));
			}
		} catch (SAXException e) {
			status = 400;
			message = "Unreadable request: " + e.getMessage();
		} catch (Exception e) {
			status = 500;
			message = "Conversion failed: " + e;
		}
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Map<String, String> readSettings(byte[] request) throws Exception {
		NodeList settingNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request)).getElementsByTagName("Setting");
		Map<String, String> settings = new HashMap<>();
		for (int i = 0; i < settingNodes.getLength(); i++) {
			Element setting = (Element) settingNodes.item(i);
			settings.put(setting.getAttribute("name"), setting.getAttribute("value"));
		}
		return settings;
	}

	/** The page's text: its markup, scripts and styles dropped, white space folded. */
	private static String pageText(String sourceURL) throws IOException {
		String html;
		try (InputStream in = new URL(sourceURL).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}

	private static void writePDF(String text, File destFile) throws IOException {
		// the standard font encodes Latin-1 only
		String[] words = text.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?").split(" ");
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : words) {
			if (line.length() > 0 && line.length() + word.length() >= CHARS_PER_LINE) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(word);
		}
		lines.add(line.toString());

		try (PDDocument document = new PDDocument()) {
			PDPageContentStream content = null;
			for (int i = 0; i < lines.size(); i++) {
				if (i % LINES_PER_PAGE == 0) {
					if (content != null) {
						content.endText();
						content.close();
					}
					PDPage page = new PDPage(PDRectangle.A4);
					document.addPage(page);
					content = new PDPageContentStream(document, page);
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 11);
					content.setLeading(14);
					content.newLineAtOffset(50, 790);
				}
				content.showText(lines.get(i));
				content.newLine();
			}
			content.endText();
			content.close();
			document.save(destFile);
		}
	}
}
