package org.zalnevio.service.types.v1;

import java.util.Locale;

import org.jibx.runtime.JiBXException;

/**
 * Kind of access a log entry records, written as the lower-case constant name.
 */
public enum Event {
    CREATE, READ, UPDATE, DELETE;

    public static String _jibx_serialize(Event value) {
        return value == null ? null : value.name().toLowerCase(Locale.ROOT);
    }

    public static Event _jibx_deserialize(String text) throws JiBXException {
        for (Event event : values()) {
            if (_jibx_serialize(event).equals(text)) {
                return event;
            }
        }
        throw new JiBXException("No match found for value '" + text + "' in Event");
    }
}
