package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code replicationPolicy} element.
 */
public class ReplicationPolicy extends AttributedType {

    public static ReplicationPolicy JiBX_binding_newinstance_1_0(ReplicationPolicy objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ReplicationPolicy() : objIn;
    }
}
