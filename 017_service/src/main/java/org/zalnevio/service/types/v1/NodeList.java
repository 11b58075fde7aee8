package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code nodeList} element.
 */
public class NodeList extends BoundType {

    public static NodeList JiBX_binding_newinstance_1_0(NodeList objIn, UnmarshallingContext ctx) {
        return objIn == null ? new NodeList() : objIn;
    }
}
