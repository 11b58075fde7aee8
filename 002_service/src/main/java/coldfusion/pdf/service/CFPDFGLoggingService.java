package coldfusion.pdf.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CFPDFGLoggingService {
	private static FileHandler fileTxt;
	private static CFPDFGLogFormatter formatterTxt;
	private static Logger logger;
	private static String logFileDir;
	public static final int FILE_SIZE = 1024 * 1024 * 25;
	// one file: with a count above 1 the JDK adds a generation number to the file name
	private static final int FILE_ROTATION_COUNT = 1; 
	
	
	
	/**
	 * Setup logging service
	 * 
	 * @param logFilePath
	 * @return false if the log file could not be created
	 * 
	 * @throws IOException
	 * @throws SecurityException
	 */
	static boolean setup(String logFilePath) throws IOException {

		logger = Logger.getLogger(CFPDFGLoggingService.class.getName());
		logger.setUseParentHandlers(false);

		File f = new File(logFilePath);

		if ((!f.exists()) && !f.createNewFile()) {
			return false;
		}
		// store dir path
		logFileDir = f.getParent();

		/*
		 * 3 params::
		 * 
		 * 1. Path pattern - file where the log is written.
		 * 
		 * 2. Byte limit - upper bound on number of bytes to write to any one file.
		 * 
		 * 3. Count - number of log files to rotate.
		 */
		fileTxt = new FileHandler(logFilePath, FILE_SIZE, FILE_ROTATION_COUNT, true);
		formatterTxt = new CFPDFGLogFormatter();
		fileTxt.setFormatter(formatterTxt);
		logger.addHandler(fileTxt);
		return true;
	}

	/**
	 * Log a message at the given level to the log file
	 * 
	 * @param level
	 * @param msg
	 */
	public static void log(Level level, String msg) {
		if (logger != null) {
			logger.log(level, "[" + Thread.currentThread().getName() + "] " + msg);
		}
	}

	/**
	 * Log request
	 * 
	 */
	public static void logRequestInfo(String requestData) {
		if (logger != null) {
			logger.log(Level.INFO,
			        "[" + Thread.currentThread().getName() + "] " + getURLFromRequestData(requestData));
		}
	}


	/**
	 * Log Convert Request info.
	 * 
	 * @param msg
	 * @param servicePort
	 */
	public static void logWithServiceInfo(String msg, int servicePort) {
		if (logger != null) {
			logger.log(Level.INFO, "[" + Thread.currentThread().getName() + "] " + "Service [" + servicePort
			        + "]: " + msg);
		}
	}

	/**
	 * Extracts URL from request data
	 * 
	 * @param requestData
	 * @return the SourceURL value, or null if there is none
	 */
	static String getURLFromRequestData(String requestData) {
		if (requestData.contains("SourceURL")) {
			String tmp = requestData.substring(requestData.indexOf("SourceURL"));
			tmp = tmp.substring(tmp.indexOf("=") + 1).trim();
			tmp = tmp.substring(1, tmp.indexOf(tmp.charAt(0), 1));
			return tmp;
		}
		return null;
	}

	/**
	 * Close the logging service. This will close the underlying file hanlder writing to .log file
	 */
	public static void close() {
		if (logger != null) {
			logger.removeHandler(fileTxt);
			fileTxt.close();
		}
	}

	// parsing the XML request data from CF to get URL string.
	/**
	 * Parse Convert request data to extract URL string from it.
	 * 
	 * @param pdfSettingsData
	 * @return the SourceURL setting value, or null if there is none
	 */
	private static String getURL(String pdfSettingsData) {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new InputSource(new ByteArrayInputStream(pdfSettingsData.getBytes())));

			NodeList settingNodes = dom.getElementsByTagName("Setting");
			for (int i = 0; i < settingNodes.getLength(); i++) {
				Node settingNode = settingNodes.item(i);
				NamedNodeMap attribs = settingNode.getAttributes();
				for (int j = 0; j < attribs.getLength(); j++) {
					Attr attribute = (Attr) attribs.item(j);
					if (attribute.getName().equals("name")) {
						if (attribute.getValue().equals("SourceURL")) {
							j++;
							attribute = (Attr) attribs.item(j);
							if (attribute.getName().equals("value")) {
								return attribute.getValue();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Get HTML content of source URL. Here source URL is SourceURL setting value in Convert Request data.
	 * 
	 * @param pdfSettingsData
	 * @return the content, or null if it could not be read
	 */
	private static String getURLContent(String pdfSettingsData) {
		String tmpURL = getURL(pdfSettingsData);

		if (tmpURL == null) {
			return null;
		}
		try (InputStream in = new URL(tmpURL).openStream()) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];

			// reading response data in buffer
			for (;;) {
				int byteRead = in.read(buffer);
				if (byteRead == -1) {
					break;
				}
				content.write(buffer, 0, byteRead);
			}
			return content.toString();
		} catch (Exception e) {
			return null;
		}

	} // End of getURLContent

	/**
	 * Create failed Convert request dump file in root logging directory.
	 * 
	 * @param pdfSettingsData
	 * @return path of the dump file, or null if it could not be written
	 */
	static String generateRequestDumpFile(String pdfSettingsData) {

		String reqHTML = getURLContent(pdfSettingsData);

		if (reqHTML == null) {
			reqHTML = getURL(pdfSettingsData);
		}

		// Generate Fiel name
		String fileName = "PDFG_CRASHLOG_" + System.currentTimeMillis() + ".log";

		// Generate string buffer for dump content of request data
		StringBuffer dumpContent = new StringBuffer();
		Date date = new Date();
		dumpContent.append(date);
		dumpContent.append("\n");
		dumpContent.append("\n PDF Conversion Request : " + pdfSettingsData);
		dumpContent.append("\n");
		dumpContent.append("HTML Content to Convert \n");
		dumpContent.append(reqHTML);

		// create file
		File f = new File(logFileDir + File.separator + fileName);
		FileOutputStream outFile = null;
		try {
			if ((!f.exists()) && !f.createNewFile()) {
				return null;
			}
			outFile = new FileOutputStream(f);
			outFile.write(dumpContent.toString().getBytes());
			outFile.flush();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (outFile != null) {
				try {
					outFile.close();
				} catch (IOException e) {
				}
			}
		}
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	} // end of generateRequestDumpFile
}
