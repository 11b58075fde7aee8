/*
 * Reads and writes a LogEntry as a logEntry element with no attribute step, so all of its data
 * travels through the element body. The JiBX runtime can call isPresent to test for the element,
 * unmarshal to read it and marshal to write it. Both unmarshal and marshal hand the body to a
 * static method on LogEntry.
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
 * JiBX marshaller and unmarshaller for the d1 {@code logEntry} element.
 */
public class JiBX_bindingLogEntry_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = LogEntry.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Throws a JiBXException unless the parser is at a logEntry start tag in this namespace,
        // which is why isPresent exists for optional occurrences.
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "logEntry");
        obj = LogEntry.JiBX_binding_unmarshal_1_0((LogEntry)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "logEntry");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "logEntry");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        LogEntry  value = (LogEntry)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagNamespaces(3, "logEntry", new int[] { 3 }, new String[] { "d1" });
        ctx.closeStartContent();
        LogEntry.JiBX_binding_marshal_1_0(value, ctx);
        ctx.endTag(3, "logEntry");
        // Pairs with the pushNamespaces call at the top of marshal so that the enclosing element's
        // namespace state is restored.
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping)
    {
        return mapping.equals("org.zalnevio.service.types.v1.LogEntry");
    }

}
