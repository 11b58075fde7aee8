/*
 * Reads and writes an ObjectFormat as an objectFormat element with body content only. unmarshal
 * creates or fills the target, steps into the element, hands the body to ObjectFormat and steps
 * out. marshal does the reverse inside a push and pop of the binding factory's namespace table.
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
 * JiBX marshaller and unmarshaller for the d1 {@code objectFormat} element.
 */
public class JiBX_bindingObjectFormat_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = ObjectFormat.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Throws a JiBXException unless the parser is at an objectFormat start tag in this
        // namespace.
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "objectFormat");
        obj = ObjectFormat.JiBX_binding_unmarshal_1_0((ObjectFormat)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "objectFormat");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "objectFormat");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ObjectFormat  value = (ObjectFormat)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Opens the element with namespace index 3 and declares prefix d1 for it;
        // closeStartContent then ends the start tag with no attributes.
        ctx.startTagNamespaces(3, "objectFormat", new int[] { 3 }, new String[] { "d1" });
        ctx.closeStartContent();
        ObjectFormat.JiBX_binding_marshal_1_0(value, ctx);
        ctx.endTag(3, "objectFormat");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping) 
    {
        // The match is exact, so any other class name, including a subclass name, returns false.
        return mapping.equals("org.zalnevio.service.types.v1.ObjectFormat");
    }
    
}
