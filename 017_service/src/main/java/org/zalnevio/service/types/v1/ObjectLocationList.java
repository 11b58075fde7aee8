package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code objectLocationList} element.
 */
public class ObjectLocationList extends BoundType {

    public static ObjectLocationList JiBX_binding_newinstance_1_0(ObjectLocationList objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ObjectLocationList() : objIn;
    }
}
