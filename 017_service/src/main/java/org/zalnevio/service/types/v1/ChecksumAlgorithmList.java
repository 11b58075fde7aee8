package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code checksumAlgorithmList} element.
 */
public class ChecksumAlgorithmList extends BoundType {

    public static ChecksumAlgorithmList JiBX_binding_newinstance_1_0(ChecksumAlgorithmList objIn, UnmarshallingContext ctx) {
        return objIn == null ? new ChecksumAlgorithmList() : objIn;
    }
}
