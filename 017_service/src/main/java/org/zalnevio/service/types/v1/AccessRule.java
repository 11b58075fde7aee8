package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code accessRule} element.
 */
public class AccessRule extends BoundType {

    public static AccessRule JiBX_binding_newinstance_1_0(AccessRule objIn, UnmarshallingContext ctx) {
        return objIn == null ? new AccessRule() : objIn;
    }
}
