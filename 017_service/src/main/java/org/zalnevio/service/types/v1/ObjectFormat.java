package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code objectFormat} element.
 */
public class ObjectFormat extends BoundType {

    public static ObjectFormat JiBX_binding_newinstance_1_0(ObjectFormat objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ObjectFormat() : objIn;
    }
}
