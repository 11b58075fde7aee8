package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code services} element.
 */
public class Services extends BoundType {

    public static Services JiBX_binding_newinstance_1_0(Services objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Services() : objIn;
    }
}
