package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code objectInfo} element.
 */
public class ObjectInfo extends BoundType {

    public static ObjectInfo JiBX_binding_newinstance_1_0(ObjectInfo objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ObjectInfo() : objIn;
    }
}
