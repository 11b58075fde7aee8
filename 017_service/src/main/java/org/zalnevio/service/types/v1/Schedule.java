package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code schedule} element, an empty element with the name attribute only.
 */
public class Schedule extends AttributedType {

    public static Schedule JiBX_binding_newinstance_1_0(Schedule objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Schedule() : objIn;
    }
}
