package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code log} element.
 */
public class Log extends AttributedType {

    public static Log JiBX_binding_newinstance_2_0(Log objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Log() : objIn;
    }
}
