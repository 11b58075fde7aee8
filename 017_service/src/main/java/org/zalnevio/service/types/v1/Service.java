package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code service} element.
 */
public class Service extends AttributedType {

    public static Service JiBX_binding_newinstance_1_0(Service objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Service() : objIn;
    }
}
