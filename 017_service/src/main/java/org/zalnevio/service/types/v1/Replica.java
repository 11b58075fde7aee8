package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code replica} element.
 */
public class Replica extends BoundType {

    public static Replica JiBX_binding_newinstance_1_0(Replica objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Replica() : objIn;
    }
}
