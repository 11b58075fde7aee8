package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code session} element.
 */
public class Session extends BoundType {

    public static Session JiBX_binding_newinstance_1_0(Session objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Session() : objIn;
    }
}
