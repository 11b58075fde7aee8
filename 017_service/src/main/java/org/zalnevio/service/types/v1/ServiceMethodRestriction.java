package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code serviceMethodRestriction} element.
 */
public class ServiceMethodRestriction extends AttributedType {

    public static ServiceMethodRestriction JiBX_binding_newinstance_2_0(ServiceMethodRestriction objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ServiceMethodRestriction() : objIn;
    }
}
