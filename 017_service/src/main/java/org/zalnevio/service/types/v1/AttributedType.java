package org.zalnevio.service.types.v1;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Bound type whose element also carries one required {@code name} attribute.
 */
public abstract class AttributedType extends BoundType {

    private String name;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }


    public static <T extends AttributedType> T JiBX_binding_unmarshalAttr_1_0(T obj, UnmarshallingContext ctx) throws JiBXException {
        obj.setName(ctx.attributeText(null, "name"));
        return obj;
    }

    /**
     * The object is pushed so that a null name is reported with its type.
     */
    public static void JiBX_binding_marshalAttr_1_0(AttributedType obj, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ctx.attribute(0, "name", obj.getName());
        ctx.popObject();
    }

    public static boolean JiBX_binding_attrTest_1_0(UnmarshallingContext ctx) throws JiBXException {
        return ctx.hasAttribute(null, "name");
    }

    public static <T extends AttributedType> T JiBX_binding_unmarshalAttr_2_0(T obj, UnmarshallingContext ctx) throws JiBXException {
        return JiBX_binding_unmarshalAttr_1_0(obj, ctx);
    }

    public static void JiBX_binding_marshalAttr_2_0(AttributedType obj, MarshallingContext ctx) throws JiBXException {
        JiBX_binding_marshalAttr_1_0(obj, ctx);
    }

    public static boolean JiBX_binding_attrTest_2_0(UnmarshallingContext ctx) throws JiBXException {
        return JiBX_binding_attrTest_1_0(ctx);
    }
}
