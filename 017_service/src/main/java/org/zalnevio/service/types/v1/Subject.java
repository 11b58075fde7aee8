package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code subject} element.
 */
public class Subject extends BoundType {

    public static Subject JiBX_binding_newinstance_2_0(Subject objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Subject() : objIn;
    }
}
