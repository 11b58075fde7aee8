/*
 * Maps a Log to a log element that carries attributes as well as body content. Both directions
 * split the work between two static methods on Log, one for attributes and one for the body. The
 * tag calls around them must keep their order so that attributes are read or written while the
 * start tag is still open.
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
 * JiBX marshaller and unmarshaller for the d1 {@code log} element.
 */
public class JiBX_bindingLog_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = Log.JiBX_binding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // parseToStartTag stops on the start tag without leaving it, so the attributes can still
        // be read before parsePastStartTag moves into the body.
        ctx.parseToStartTag("http://ns.zalnevio.org/service/types/v1", "log");
        obj = Log.JiBX_binding_unmarshalAttr_2_0((Log)obj, ctx);
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "log");
        obj = Log.JiBX_binding_unmarshal_2_0((Log)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "log");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "log");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Log  value = (Log)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagNamespaces(3, "log", new int[] { 3 }, new String[] { "d1" });
        // Attributes are added after the tag opens and before closeStartContent; once the start
        // tag is closed, no more attributes can be written.
        Log.JiBX_binding_marshalAttr_2_0(value, ctx);
        ctx.closeStartContent();
        Log.JiBX_binding_marshal_2_0(value, ctx);
        ctx.endTag(3, "log");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping)
    {
        return mapping.equals("org.zalnevio.service.types.v1.Log");
    }

}
