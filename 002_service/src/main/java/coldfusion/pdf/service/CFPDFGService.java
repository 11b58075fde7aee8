package coldfusion.pdf.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One PDFG service: the converter process started from the service exec path, serving convert requests
 * on a port of the scan range.
 */
public class CFPDFGService {

	// the converter's file name in the service exec path
	static final String CONVERTER = "html2pdf";

	private final int port;
	private final Process process;

	private CFPDFGService(int port, Process process) {
		this.port = port;
		this.process = process;
	}

	/**
	 * Start the converter on the first free port from startPort to endPort
	 * 
	 * @param execPath
	 * @param startPort
	 * @param endPort
	 * @param timeout
	 *            milliseconds to wait for the converter to serve
	 * @return the started service
	 * @throws PDFConversionException
	 */
	static CFPDFGService start(String execPath, int startPort, int endPort, long timeout)
			throws PDFConversionException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		for (int port = startPort; port <= endPort; port++) {
			try (ServerSocket probe = new ServerSocket(port, 1, loopback)) {
			} catch (IOException e) {
				continue;
			}
			Process process = null;
			try {
				process = new ProcessBuilder(execPath + File.separator + CONVERTER, String.valueOf(port))
						.redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
				long end = System.currentTimeMillis() + timeout;
				for (;;) {
					try (Socket socket = new Socket(loopback, port)) {
						return new CFPDFGService(port, process);
					} catch (IOException e) {
						if (!process.isAlive() || System.currentTimeMillis() > end) {
							throw e;
						}
						Thread.sleep(100);
					}
				}
			} catch (IOException | InterruptedException e) {
				if (process != null) {
					process.destroy();
				}
				throw new PDFConversionException(500, "PDFG service could not be started on port " + port + ": " + e);
			}
		}
		throw new PDFConversionException(500, "No free port for a PDFG service from " + startPort + " to " + endPort);
	}

	/**
	 * Hand a Convert request to the converter and wait for its answer
	 * 
	 * @param requestData
	 * @param timeout
	 *            milliseconds
	 * @throws PDFConversionException
	 *             with the converter's status (400 bad request, 500 failed conversion)
	 */
	void convert(String requestData, long timeout) throws PDFConversionException {
		try {
			URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, "/");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout((int) timeout);
			conn.setReadTimeout((int) timeout);
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(requestData.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				try (InputStream err = conn.getErrorStream()) {
					throw new PDFConversionException(status, new String(err.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			conn.getInputStream().close();
		} catch (IOException e) {
			throw new PDFConversionException(500, "PDF conversion failed: " + e);
		}
	}

	public int getPort() {
		return port;
	}

	boolean isAlive() {
		return process.isAlive();
	}

	void stop() {
		process.destroy();
	}
}
