package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code systemMetadata} element.
 */
public class SystemMetadata extends BoundType {

    public static SystemMetadata JiBX_binding_newinstance_1_0(SystemMetadata objIn, UnmarshallingContext ctx) {
        return objIn == null ? new SystemMetadata() : objIn;
    }
}
