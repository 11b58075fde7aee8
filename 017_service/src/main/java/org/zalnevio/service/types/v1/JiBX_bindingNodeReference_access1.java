/*
 * Converts a NodeReference to and from a nodeReference element. isPresent lets the runtime check
 * for the element before unmarshal reads it. marshal writes it back using the namespace table
 * named by the binding factory class, and in both directions the body goes to static methods on
 * NodeReference.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX marshaller and unmarshaller for the d1 {@code nodeReference} element.
 */
public class JiBX_bindingNodeReference_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = NodeReference.JiBX_binding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "nodeReference");
        obj = NodeReference.JiBX_binding_unmarshal_2_0((NodeReference)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "nodeReference");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "nodeReference");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        // The cast throws ClassCastException if the object passed is not a NodeReference.
        NodeReference  value = (NodeReference)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Index 3 serves both as the element's namespace and as the single namespace declared,
        // bound to prefix d1.
        ctx.startTagNamespaces(3, "nodeReference", new int[] { 3 }, new String[] { "d1" });
        ctx.closeStartContent();
        NodeReference.JiBX_binding_marshal_2_0(value, ctx);
        ctx.endTag(3, "nodeReference");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping)
    {
        // True only for this exact class name string; a null mapping throws NullPointerException.
        return mapping.equals("org.zalnevio.service.types.v1.NodeReference");
    }

}
