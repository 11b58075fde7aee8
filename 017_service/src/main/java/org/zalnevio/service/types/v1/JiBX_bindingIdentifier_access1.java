/*
 * Converts an Identifier to and from an identifier element by wrapping the static binding methods
 * on Identifier with the tag handling of the JiBX runtime contexts. Unmarshal steps past the start
 * tag, lets Identifier read the body, then steps past the end tag. Marshal opens the tag, lets
 * Identifier write the body and closes it.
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
 * JiBX marshaller and unmarshaller for the d1 {@code identifier} element.
 */
public class JiBX_bindingIdentifier_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // With no object supplied, a fresh Identifier is created; otherwise the caller's object is
        // filled in and returned.
        if (obj == null) {
            obj = Identifier.JiBX_binding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "identifier");
        obj = Identifier.JiBX_binding_unmarshal_2_0((Identifier)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "identifier");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "identifier");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Identifier  value = (Identifier)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // The element and the d1 prefix declaration share namespace index 3. closeStartContent
        // then ends the start tag, so the body written next lands inside the element.
        ctx.startTagNamespaces(3, "identifier", new int[] { 3 }, new String[] { "d1" });
        ctx.closeStartContent();
        Identifier.JiBX_binding_marshal_2_0(value, ctx);
        ctx.endTag(3, "identifier");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping)
    {
        return mapping.equals("org.zalnevio.service.types.v1.Identifier");
    }

}
