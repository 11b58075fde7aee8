package coldfusion.pdf.service;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletResponse;

/**
 * Base of the PDFG service managers: holds the settings, keeps a converter service running and hands
 * Convert requests to it, with the access log and crash dumps when logging is enabled.
 */
public abstract class CFPDFGServiceManager {

	// ready before a subclass constructor fills it
	protected CFPDFGServiceManagerSettings serviceMgrSettings = new CFPDFGServiceManagerSettings();

	private CFPDFGService service;
	private boolean loggingChecked;
	private boolean loggingStarted;

	/**
	 * @return the folder holding the converter, or null if there is none
	 */
	protected abstract String getServiceExecPath();

	/**
	 * @return the access log file, or null if it can't be created
	 */
	protected abstract String getLogFilePath();

	public abstract boolean convertToPDF(String conversion_data, HttpServletResponse resp, CFPDFGService service,
			long timeout) throws PDFConversionException;

	public abstract CFPDFGServiceManagerSettings getServiceMgrSettings();

	/**
	 * The running PDFG service. The first call (and one after the service ended) starts a service on
	 * the first free port of the scan range; the first call also sets up logging when it is enabled.
	 * 
	 * @throws PDFConversionException
	 *             if no service can be started
	 */
	public synchronized CFPDFGService getService() throws PDFConversionException {
		if (!loggingChecked && serviceMgrSettings.isLoggingEnabled()) {
			loggingChecked = true;
			String logFilePath = getLogFilePath();
			try {
				loggingStarted = logFilePath != null && CFPDFGLoggingService.setup(logFilePath);
			} catch (IOException e) {
				loggingStarted = false;
			}
		}
		if (service == null || !service.isAlive()) {
			String execPath = getServiceExecPath();
			if (execPath == null) {
				throw new PDFConversionException(500, "PDF converter not found");
			}
			service = CFPDFGService.start(execPath, serviceMgrSettings.getStartScanPort(),
					serviceMgrSettings.getEndScanPort(), serviceMgrSettings.getTimeout() * 1000L);
			CFPDFGLoggingService.logWithServiceInfo("Started", service.getPort());
		}
		return service;
	}

	/**
	 * Convert with the given service; a failed request is logged and dumped.
	 * 
	 * @param conversion_data
	 *            the Convert request XML
	 * @param service
	 * @param timeout
	 *            milliseconds
	 * @return true once the PDF is written
	 * @throws PDFConversionException
	 */
	protected boolean doConvert(String conversion_data, CFPDFGService service, long timeout)
			throws PDFConversionException {
		CFPDFGLoggingService.logRequestInfo(conversion_data);
		CFPDFGLoggingService.logWithServiceInfo("Convert request", service.getPort());
		try {
			service.convert(conversion_data, timeout);
		} catch (PDFConversionException e) {
			CFPDFGLoggingService.logWithServiceInfo("Convert failed: " + e.getMessage(), service.getPort());
			if (loggingStarted) {
				CFPDFGLoggingService.log(Level.SEVERE,
						"Request dump: " + CFPDFGLoggingService.generateRequestDumpFile(conversion_data));
			}
			throw e;
		}
		return true;
	}

	/**
	 * Stop the service and close the access log.
	 */
	public synchronized void shutdown() {
		if (service != null) {
			service.stop();
		}
		if (loggingStarted) {
			CFPDFGLoggingService.close();
		}
	}
}
