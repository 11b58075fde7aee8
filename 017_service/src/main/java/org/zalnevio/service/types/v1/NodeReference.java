package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code nodeReference} element.
 */
public class NodeReference extends BoundType {

    public static NodeReference JiBX_binding_newinstance_2_0(NodeReference objIn, UnmarshallingContext ctx) {
        return objIn == null ? new NodeReference() : objIn;
    }
}
