package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code person} element.
 */
public class Person extends BoundType {

    public static Person JiBX_binding_newinstance_1_0(Person objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Person() : objIn;
    }
}
