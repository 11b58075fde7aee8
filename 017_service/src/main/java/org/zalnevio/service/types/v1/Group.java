package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code group} element.
 */
public class Group extends BoundType {

    public static Group JiBX_binding_newinstance_1_0(Group objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Group() : objIn;
    }
}
