package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code objectFormatList} element.
 */
public class ObjectFormatList extends AttributedType {

    public static ObjectFormatList JiBX_binding_newinstance_2_0(ObjectFormatList objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ObjectFormatList() : objIn;
    }
}
