package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code node} element.
 */
public class Node extends AttributedType {

    public static Node JiBX_binding_newinstance_1_0(Node objIn, UnmarshallingContext ctx) {
        return objIn == null ? new Node() : objIn;
    }
}
