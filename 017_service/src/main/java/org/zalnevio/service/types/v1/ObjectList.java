package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code objectList} element.
 */
public class ObjectList extends AttributedType {

    public static ObjectList JiBX_binding_newinstance_2_0(ObjectList objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ObjectList() : objIn;
    }
}
