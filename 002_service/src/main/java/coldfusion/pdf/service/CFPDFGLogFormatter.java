package coldfusion.pdf.service;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line for each record of the PDFG access log: date, level and message.
 */
public class CFPDFGLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return new Date(record.getMillis()) + " " + record.getLevel() + " " + formatMessage(record)
				+ System.lineSeparator();
	}
}
