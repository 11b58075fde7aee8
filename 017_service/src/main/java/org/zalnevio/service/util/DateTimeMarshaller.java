package org.zalnevio.service.util;

import java.util.Date;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;

/**
 * Converts xs:dateTime text to and from Date in UTC.
 */
public class DateTimeMarshaller {

    /**
     * Text with an offset is converted to UTC and text with no zone is read as UTC; malformed text
     * throws a JiBXException.
     */
    public static Date deserializeDateToUTC(String text) throws JiBXException {
        return Utility.deserializeDateTime(text);
    }

    /**
     * Written with a trailing Z. A null date gives null, which the element writer rejects.
     */
    public static String serializeDateToUTC(Date date) {
        return date == null ? null : Utility.serializeDateTime(date);
    }
}
