package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code subjectInfo} element.
 */
public class SubjectInfo extends BoundType {

    public static SubjectInfo JiBX_binding_newinstance_1_0(SubjectInfo objIn, UnmarshallingContext ctx) {
        return objIn == null ? new SubjectInfo() : objIn;
    }
}
