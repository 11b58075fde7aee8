package coldfusion.pdf.service;

/**
 * Settings of a PDFG service manager, as read from its configuration.
 */
public class CFPDFGServiceManagerSettings {

	private int minPDFGService;
	private int maxPDFGService;
	// in milliseconds
	private int idlePDFGServiceTimeout;
	private int maxPDFConversionForService;
	private int startScanPort;
	private int endScanPort;
	private int waitingQSize;
	// in seconds
	private int timeout;
	private boolean loggingEnabled;
	// in bytes
	private String maxMemUsage;
	private String userFontPath;
	private String adobeFontPath;
	private String systemFontPath;

	public void setMinPDFGService(int minPDFGService) {
		this.minPDFGService = minPDFGService;
	}

	public void setMaxPDFGService(int maxPDFGService) {
		this.maxPDFGService = maxPDFGService;
	}

	public void setIdlePDFGServiceTimeout(int idlePDFGServiceTimeout) {
		this.idlePDFGServiceTimeout = idlePDFGServiceTimeout;
	}

	public void setMaxPDFConversionForService(int maxPDFConversionForService) {
		this.maxPDFConversionForService = maxPDFConversionForService;
	}

	public int getStartScanPort() {
		return startScanPort;
	}

	public void setStartScanPort(int startScanPort) {
		this.startScanPort = startScanPort;
	}

	public int getEndScanPort() {
		return endScanPort;
	}

	public void setEndScanPort(int endScanPort) {
		this.endScanPort = endScanPort;
	}

	public void setWaitingQSize(int waitingQSize) {
		this.waitingQSize = waitingQSize;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public void setLoggingEnabled() {
		this.loggingEnabled = true;
	}

	public void setMaxMemUsage(String maxMemUsage) {
		this.maxMemUsage = maxMemUsage;
	}

	public void setUserFontPath(String userFontPath) {
		this.userFontPath = userFontPath;
	}

	public void setAdobeFontPath(String adobeFontPath) {
		this.adobeFontPath = adobeFontPath;
	}

	public void setSystemFontPath(String systemFontPath) {
		this.systemFontPath = systemFontPath;
	}
}
