package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code identifier} element.
 */
public class Identifier extends BoundType {

    public static Identifier JiBX_binding_newinstance_2_0(Identifier objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Identifier() : objIn;
    }
}
