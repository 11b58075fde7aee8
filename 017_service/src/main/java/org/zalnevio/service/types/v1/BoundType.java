package org.zalnevio.service.types.v1;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Shared shape of the bound service types: one text value written as the element content. The
 * static JiBX methods are inherited, so the marshaller classes call them through each type's own
 * name; a type adds only its JiBX_binding_newinstance method.
 */
public abstract class BoundType implements Serializable, IUnmarshallable, IMarshallable {

    private String value;

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }


    public static <T extends BoundType> T JiBX_binding_unmarshal_1_0(T obj, UnmarshallingContext ctx) throws JiBXException {
        obj.setValue(ctx.parseContentText());
        return obj;
    }

    /**
     * A null value is written as empty content.
     */
    public static void JiBX_binding_marshal_1_0(BoundType obj, MarshallingContext ctx) throws JiBXException {
        if (obj.getValue() != null) {
            ctx.content(obj.getValue());
        }
    }

    /**
     * Text content may be empty, so it is always present.
     */
    public static boolean JiBX_binding_test_1_0(UnmarshallingContext ctx) throws JiBXException {
        return true;
    }

    public static <T extends BoundType> T JiBX_binding_unmarshal_2_0(T obj, UnmarshallingContext ctx) throws JiBXException {
        return JiBX_binding_unmarshal_1_0(obj, ctx);
    }

    public static void JiBX_binding_marshal_2_0(BoundType obj, MarshallingContext ctx) throws JiBXException {
        JiBX_binding_marshal_1_0(obj, ctx);
    }

    public static boolean JiBX_binding_test_2_0(UnmarshallingContext ctx) throws JiBXException {
        return JiBX_binding_test_1_0(ctx);
    }


    public void unmarshal(IUnmarshallingContext uctx) throws JiBXException {
        uctx.getUnmarshaller(JiBX_className()).unmarshal(this, uctx);
    }

    public String JiBX_className() {
        return getClass().getName();
    }

    public String JiBX_getName() {
        return getClass().getName();
    }

    public void marshal(IMarshallingContext mctx) throws JiBXException {
        mctx.getMarshaller(JiBX_getName()).marshal(this, mctx);
    }
}
