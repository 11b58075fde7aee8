/*
 * Sets up a servlet-hosted PDF service manager and runs one conversion request. The constructor
 * reads servlet init parameters into the inherited settings object, using defaults where a
 * parameter is absent. convertToPDF checks the request XML for a DestFile setting. If there is
 * none, it creates a temporary PDF, inserts a DestFile Setting that points to it, calls doConvert,
 * streams the file into the HTTP response and deletes it. The paths to the converter binaries,
 * fonts and access log are all built from the servlet root.
 */
package coldfusion.pdf.service.remote;

import coldfusion.pdf.service.CFPDFGService;
import coldfusion.pdf.service.CFPDFGServiceManager;
import coldfusion.pdf.service.CFPDFGServiceManagerSettings;
import coldfusion.pdf.service.CFPDFGUtils;
import coldfusion.pdf.service.PDFConversionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CFPDFGRemoteServiceManager extends CFPDFGServiceManager {

	PDFGServlet pdfgServletInstance;

	public CFPDFGRemoteServiceManager(PDFGServlet pdfgServlet) {
		this.pdfgServletInstance = pdfgServlet;

		// init must run after pdfgServletInstance is assigned, because it calls getPdfgServletRoot
		// on that field to build the Adobe font path.
		init(pdfgServletInstance.getServletContext());
	} // End constructor CFPDFGRemoteServiceManager


	@Override
	protected String getServiceExecPath() {

		// The servlet root is joined to "Resources" with no separator added, so the root string is
		// expected to end with one; null is returned when the bin folder does not exist.
		String html2PDFConverterPath = null;
		// Path of bin folder under present location
		html2PDFConverterPath = this.pdfgServletInstance.getPdfgServletRoot() + 
				"Resources" + File.separator + "bin";

		if ((new File(html2PDFConverterPath)).exists()) {
			return html2PDFConverterPath;
		} else {
			return null;
		}
	} // end of getServiceExecPath


	@Override
	protected String getLogFilePath() {

		// Log file path
		String logFilePath = this.pdfgServletInstance.getPdfgServletRoot() + "../../logs/pdfg_access.log";
		// The log sits two directories above the servlet root, under logs. createNewFile throws an
		// IOException when that logs directory does not exist, and the method then returns null.
		File logFile = new File(logFilePath);

		if (logFile.exists()) {
			return logFilePath;
		} else {
			try {
				if (logFile.createNewFile()) {
					return logFilePath;
				} else {
					return null;
				}
			} catch (IOException e) {
				return null;
			}
		}
	} // end of getLogFilePath()


	/**
	 * Function which is used to transfer generated PDF to HTTP response stream for delivery.
	 * 
	 * @param resp
	 * @param pdfFile
	 */
	private void uploadGeneratedPDF(final HttpServletResponse resp, final File pdfFile) {
		// The content type is set before getOutputStream is called and before any bytes are
		// written, so it reaches the client in the response headers.
		resp.setContentType("application/pdf");

		InputStream input = null;
		ServletOutputStream output = null;

		try {
			output = resp.getOutputStream();
			input = new FileInputStream(pdfFile);

			// Set buffer to 5K only
			byte[] buffer = new byte[5120];

			// The PDF is copied in 5120-byte chunks until read returns -1. Closing the servlet
			// output stream in the finally block ends the response body.
			for (int bytesRead; (bytesRead = input.read(buffer)) != -1;) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
	} // end of uploadGeneratedPDF

	/**
	 * Returns true as soon as any Setting element has a name attribute equal to "DestFile". Any
	 * parse failure becomes a PDFConversionException with code 400.
	 */
	public boolean checkPDFDestPath(String pdfSettingsData) throws PDFConversionException {
		// search for a Setting node named DestFile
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
					// Every attribute of each Setting is checked, so the position of the name
					// attribute does not matter.
					for (int j = 0; j < attribs.getLength(); j++) {
						Attr attribute = (Attr) attribs.item(j);
						if (attribute.getName().equals("name") ) {
							if (attribute.getValue().equals("DestFile")) {
								return true;
							}
						}
					}
				}
			
		} catch (Exception ex) {
			throw new PDFConversionException(400, ex.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Returns the request XML re-serialized with a new Setting name="DestFile" placed before the
	 * first existing Setting, under the same parent. If the request has no Setting element,
	 * item(0) is null and the resulting exception is reported as code 500.
	 */
	public String updatePDFDestPath(String pdfSettingsData, String tempFilePath) throws PDFConversionException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(new InputSource(new ByteArrayInputStream(pdfSettingsData.getBytes())));
				NodeList settingNodes = dom.getElementsByTagName("Setting");

				Element settingElement = dom.createElement("Setting");
				settingElement.setAttribute("name", "DestFile");
				settingElement.setAttribute("value", tempFilePath);
				settingNodes.item(0).getParentNode().insertBefore(settingElement, settingNodes.item(0));


				DOMSource domSource = new DOMSource(dom);
				StringWriter writer = new StringWriter();
				StreamResult result = new StreamResult(writer);
				TransformerFactory tf = TransformerFactory.newInstance();
				// A Transformer created with no stylesheet copies the DOM unchanged into the
				// StringWriter, which turns the edited tree back into text.
				Transformer transformer = tf.newTransformer();
				transformer.transform(domSource, result);
				pdfSettingsData =  writer.toString();
				
		} catch (Exception ex) {
			throw new PDFConversionException(500, "Error occurred while updating temp PDF.");
		}

		return pdfSettingsData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * coldfusion.pdf.service.CFPDFGServiceManager#convertToPDF(java.lang.String, HttpServletResponse, CFPDFGService, long)
	 */
	@Override
	public boolean convertToPDF(String conversion_data, HttpServletResponse resp, CFPDFGService service, long timeout)throws PDFConversionException {

		// When the caller supplies its own DestFile, the PDF is written there and nothing is
		// streamed to resp.
		boolean isDestFilePath = checkPDFDestPath(conversion_data);

		File tmpPDFFile =null;
		if(!isDestFilePath){	

			try {
				// Create temporary pdf file to which conversion will be done.
				tmpPDFFile = File.createTempFile("pdfg", ".pdf");
			} catch (IOException ex) {
				String msg = null;
				if (tmpPDFFile != null) {
					msg = "Failed to create temporary pdf file at " + tmpPDFFile.getAbsolutePath() + ". Make sure service manager has enough permission to create temporary or enough disk space is available. ";
				} else {
					msg = "Failed to create temporary pdf file. Make sure service manager has enough permission to create temporary file or enough disk space is available. ";
				}
				throw new PDFConversionException(500, msg);
			}
			// Prepare conversion data for temporary pdf file path.
			conversion_data = updatePDFDestPath(conversion_data, tmpPDFFile.getAbsolutePath());
		}
		try {
		// The upload happens only when doConvert returns true and the temporary file path was
		// inserted by this method.
		if (doConvert(conversion_data, service, timeout)&& !isDestFilePath ) {
			uploadGeneratedPDF(resp, tmpPDFFile);
		}
		} finally {
			
			// The finally block removes the temporary file even if doConvert or the upload throws,
			// so temporary PDFs do not build up.
			if(tmpPDFFile != null){
                tmpPDFFile.delete();
			}
		}
		
		// Returns true even when doConvert returns false; the only failures the caller sees are
		// exceptions.
		return true;
	} // End of convertToPDF

	@Override
	public CFPDFGServiceManagerSettings getServiceMgrSettings() {
		return serviceMgrSettings;
	}

	/**
	 * Converts a size with an MB or KB suffix (any case) into a byte count string. For example,
	 * "256MB" gives 256 * 1048576 = 268435456 and "512kb" gives 524288. A value with no suffix is
	 * returned unchanged. The text before the suffix must be a bare integer after trimming, so
	 * "256 MB" throws NumberFormatException.
	 */
	private String convertToBytes(final String maxMemUse) {
		int index = -1;
		index = maxMemUse.trim().toUpperCase().indexOf("MB");
		if (index != -1) {
			long bytes = Long.parseLong(maxMemUse.trim().substring(0, index));
			bytes *= 1048576L;
			return String.valueOf(bytes);
		}
		index = maxMemUse.trim().toUpperCase().indexOf("KB");
		if (index != -1) {
			long bytes = Long.parseLong(maxMemUse.trim().substring(0, index));
			bytes *= 1024L;
			return String.valueOf(bytes);
		}
		return maxMemUse;
	}

	private void init(ServletContext servletContext) {
		// Each parameter falls back to a default when absent, but a value that is present and not
		// numeric makes Integer.parseInt throw out of the constructor.
		String minService = servletContext.getInitParameter("minService");
		if (minService != null) {
			this.serviceMgrSettings.setMinPDFGService(Integer.parseInt(minService));
		} else {
			this.serviceMgrSettings.setMinPDFGService(1);
		}


		String maxService = servletContext.getInitParameter("maxService");
		if (maxService != null) {
			this.serviceMgrSettings.setMaxPDFGService(Integer.parseInt(maxService));
		} else {
			this.serviceMgrSettings.setMaxPDFGService(2);
		}

		// idlePDFGServiceTimeout is in minute in web.xml
		String idleServiceTimeout = servletContext.getInitParameter("idlePDFGServiceTimeout");
		if (idleServiceTimeout != null) {
			// The web.xml value is in minutes and is stored in milliseconds, so 10 becomes 600000.
			this.serviceMgrSettings.setIdlePDFGServiceTimeout(Integer.parseInt(idleServiceTimeout) * 60 * 1000);
		} else {
			this.serviceMgrSettings.setIdlePDFGServiceTimeout(10 * 60 * 1000);
		}

		String maxPDFConversionForService = servletContext.getInitParameter("maxPDFConversionForService");
		if (maxPDFConversionForService != null) {
			this.serviceMgrSettings.setMaxPDFConversionForService(Integer.parseInt(maxPDFConversionForService));
		} else {
			this.serviceMgrSettings.setMaxPDFConversionForService(1000);
		}

		String startScanPort = servletContext.getInitParameter("startScanPort");
		if (startScanPort != null) {
			this.serviceMgrSettings.setStartScanPort(Integer.parseInt(startScanPort));
		} else {
			this.serviceMgrSettings.setStartScanPort(1600);
		}

		String endScanPort = servletContext.getInitParameter("endScanPort");
		if (endScanPort != null) {
			this.serviceMgrSettings.setEndScanPort(Integer.parseInt(endScanPort));
		} else {
			this.serviceMgrSettings.setEndScanPort(1650);
		}

		String waitingQSize = servletContext.getInitParameter("waitingQueueSize");
		if (waitingQSize != null) {
			this.serviceMgrSettings.setWaitingQSize(Integer.parseInt(waitingQSize));
		} else {
			this.serviceMgrSettings.setWaitingQSize(10);
		}

		String waitingQTimeout = servletContext.getInitParameter("timeout");
		if (waitingQTimeout != null) {
			this.serviceMgrSettings.setTimeout(Integer.parseInt(waitingQTimeout));
		} else {
			this.serviceMgrSettings.setTimeout(300);
		}

		String enableLogging = servletContext.getInitParameter("enableLogging");

		// Logging is switched on only by "true" in any case; any other value leaves the settings
		// object as it was.
		if (enableLogging != null
				&& enableLogging
				.equalsIgnoreCase("true")) {
			this.serviceMgrSettings.setLoggingEnabled();
		}

		String maxMemUse = servletContext.getInitParameter("maxMemoryUsage");
		if (maxMemUse != null) {
			this.serviceMgrSettings.setMaxMemUsage(convertToBytes(maxMemUse));
		} else {
			// The default memory limit is already given in bytes, so it skips convertToBytes.
			this.serviceMgrSettings.setMaxMemUsage("250000000");
		}

		String userFontPath = servletContext.getInitParameter("userFontPath");
		if (userFontPath != null && !userFontPath.trim().equals("")) {
			// A trailing separator is added so that font file names can be appended directly to
			// this path.
			if (!userFontPath.endsWith(File.separator)) {
				userFontPath += File.separator;
			}

			this.serviceMgrSettings.setUserFontPath(userFontPath);
		}

		String adobeFontPath = null;
		// A backslash separator is used to detect Windows, where the fonts sit under the Acrobat
		// resource tree instead of Resources/fonts.
		if (File.separator.equals("\\")) {
			adobeFontPath = this.pdfgServletInstance.getPdfgServletRoot() + 
					"Resources" + File.separator + "HTML2PDFConverter" + 
					File.separator + "AcrobatDirStructure" + File.separator + "Acrobat" + 
					File.separator + "Resource";
		} else {
			adobeFontPath = this.pdfgServletInstance.getPdfgServletRoot() + 
					"Resources" + File.separator + "fonts";
		}

		// The Adobe font path is stored only if the directory exists; otherwise the setting keeps
		// whatever value it already had.
		if ((new File(adobeFontPath)).exists()) {
			this.serviceMgrSettings.setAdobeFontPath(adobeFontPath);
		}

		// The system font path is recorded only when CFPDFGUtils returns a non-null path.
		String systemFontPath = CFPDFGUtils.getSystemFontPath();
		if (systemFontPath != null) {
			this.serviceMgrSettings.setSystemFontPath(systemFontPath);
		}
	}

}
