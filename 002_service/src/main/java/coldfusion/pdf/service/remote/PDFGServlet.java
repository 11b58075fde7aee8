package coldfusion.pdf.service.remote;

import coldfusion.pdf.service.PDFConversionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PDFG service's servlet: a POSTed Convert request XML gives the PDF of its SourceURL page, or writes
 * it to its DestFile.
 */
public class PDFGServlet extends HttpServlet {

	CFPDFGRemoteServiceManager serviceManager;

	@Override
	public void init() {
		serviceManager = new CFPDFGRemoteServiceManager(this);
	}

	/**
	 * @return the web application's folder, ending with a separator
	 */
	public String getPdfgServletRoot() {
		String root = getServletContext().getRealPath("/");
		return root.endsWith(File.separator) ? root : root + File.separator;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String conversion_data = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			serviceManager.convertToPDF(conversion_data, resp, serviceManager.getService(),
					serviceManager.getServiceMgrSettings().getTimeout() * 1000L);
		} catch (PDFConversionException e) {
			resp.sendError(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void destroy() {
		serviceManager.shutdown();
	}
}
