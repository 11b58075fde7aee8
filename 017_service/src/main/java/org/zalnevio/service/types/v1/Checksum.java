package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code checksum} element.
 */
public class Checksum extends AttributedType {

    public static Checksum JiBX_binding_newinstance_1_0(Checksum objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Checksum() : objIn;
    }
}
