package org.zalnevio.service.types.v1;

import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type of the d1 {@code subjectList} element.
 */
public class SubjectList extends BoundType {

    public static SubjectList JiBX_binding_newinstance_1_0(SubjectList objIn, UnmarshallingContext ctx) {
        return objIn == null ? new SubjectList() : objIn;
    }
}
