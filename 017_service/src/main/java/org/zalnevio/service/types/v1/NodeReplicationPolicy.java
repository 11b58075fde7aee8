package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code nodeReplicationPolicy} element.
 */
public class NodeReplicationPolicy extends BoundType {

    public static NodeReplicationPolicy JiBX_binding_newinstance_1_0(NodeReplicationPolicy objIn, UnmarshallingContext ctx) {
        return objIn == null ? new NodeReplicationPolicy() : objIn;
    }
}
