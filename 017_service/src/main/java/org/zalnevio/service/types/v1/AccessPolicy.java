package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code accessPolicy} element.
 */
public class AccessPolicy extends BoundType {

    public static AccessPolicy JiBX_binding_newinstance_1_0(AccessPolicy objIn, UnmarshallingContext ctx) {
        return objIn == null ? new AccessPolicy() : objIn;
    }
}
