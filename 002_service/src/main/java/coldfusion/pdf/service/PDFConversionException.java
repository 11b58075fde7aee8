package coldfusion.pdf.service;

/**
 * A failed PDF conversion; its error code is the HTTP status the service answers with (400 for a bad
 * request, 500 for a failed conversion).
 */
public class PDFConversionException extends Exception {

	private final int errorCode;

	public PDFConversionException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
