package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code synchronization} element.
 */
public class Synchronization extends BoundType {

    public static Synchronization JiBX_binding_newinstance_1_0(Synchronization objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Synchronization() : objIn;
    }
}
