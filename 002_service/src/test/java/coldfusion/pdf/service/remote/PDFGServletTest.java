package coldfusion.pdf.service.remote;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PDFGServletTest {

	static Server server;
	static PDFGServlet servlet;
	static File root, logs;
	static String page;
	static int scanPort;

	@BeforeClass
	public static void startContainer() throws Exception {
		File home = Files.createTempDirectory("pdfg").toFile();
		logs = new File(home, "logs");
		root = new File(home, "webapps/pdfg");
		File converter = new File(root, "Resources/bin/html2pdf");
		converter.getParentFile().mkdirs();
		logs.mkdirs();
		Files.writeString(converter.toPath(), "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '"
				+ System.getProperty("java.class.path") + "' pdfgconverter.Html2PdfConverter \"$@\"\n");
		converter.setExecutable(true);
		Files.writeString(new File(root, "page.html").toPath(), "<html><body><h1>Hello PDF</h1>from a page</body></html>");
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			scanPort = free.getLocalPort();
		}
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase(root.getPath());
		context.setInitParameter("startScanPort", "" + scanPort);
		context.setInitParameter("endScanPort", "" + scanPort);
		context.setInitParameter("idlePDFGServiceTimeout", "2");
		context.setInitParameter("maxMemoryUsage", " 512KB");
		context.setInitParameter("timeout", "60");
		context.setInitParameter("enableLogging", "true");
		ServletHolder holder = context.addServlet(PDFGServlet.class, "/convert");
		holder.setInitOrder(0);
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		servlet = (PDFGServlet) holder.getServlet();
		page = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/page.html";
	}

	@AfterClass
	public static void stopContainer() throws Exception {
		server.stop();
	}

	static HttpURLConnection post(String settings) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(page.replace("page.html", "convert")).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(("<Request>" + settings + "</Request>").getBytes());
		return conn;
	}

	static String setting(String name, String value) {
		return "<Setting name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	static String text(PDDocument pdf) throws IOException {
		try (pdf) {
			return new PDFTextStripper().getText(pdf).trim();
		}
	}

	@Test
	public void streamsPdfOfPage() throws Exception {
		HttpURLConnection conn = post(setting("SourceURL", page));
		assertEquals(200, conn.getResponseCode());
		assertEquals("application/pdf", conn.getContentType());
		assertEquals("Hello PDF from a page", text(PDDocument.load(conn.getInputStream())));
	}

	@Test
	public void writesDestFileAndStreamsNothing() throws Exception {
		File dest = new File(root, "out.pdf");
		HttpURLConnection conn = post(setting("SourceURL", page) + setting("DestFile", dest.getPath()));
		assertEquals(200, conn.getResponseCode());
		assertEquals(0, conn.getInputStream().readAllBytes().length);
		assertEquals("Hello PDF from a page", text(PDDocument.load(dest)));
	}

	@Test
	public void requestWithoutSourceUrlIsBad() throws Exception {
		assertEquals(400, post(setting("Title", "t")).getResponseCode());
	}

	@Test
	public void initParamsTakeEffect() throws Exception {
		assertEquals(scanPort, servlet.serviceManager.getService().getPort());
	}

	@Test
	public void logsRequestsAndDumpsFailedConversion() throws Exception {
		String dest = new File(root, "missing/out.pdf").getPath();
		assertEquals(500, post(setting("SourceURL", page) + setting("DestFile", dest)).getResponseCode());
		String log = Files.readString(new File(logs, "pdfg_access.log").toPath());
		assertTrue(log, log.contains("] " + page + System.lineSeparator()) && log.contains("Service [" + scanPort + "]"));
		boolean dumped = false;
		for (File dump : logs.listFiles((dir, name) -> name.startsWith("PDFG_CRASHLOG_"))) {
			String content = Files.readString(dump.toPath());
			dumped |= content.contains(dest) && content.contains("<h1>Hello PDF</h1>");
		}
		assertTrue(dumped);
	}
}
