/*
 * Converts an ObjectFormatList to and from an objectFormatList element carrying attributes and
 * content. The class wraps four static methods on ObjectFormatList: an attribute reader, an
 * attribute writer, a body reader and a body writer. Each one is placed between the JiBX tag calls
 * in the order the XML requires, and marshal pushes the binding factory's namespaces and pops them
 * when done.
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
 * JiBX marshaller and unmarshaller for the d1 {@code objectFormatList} element.
 */
public class JiBX_bindingObjectFormatList_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // Reuses a supplied ObjectFormatList, or creates one when null; the reference returned by
        // each binding method replaces obj.
        if (obj == null) {
            obj = ObjectFormatList.JiBX_binding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Positions the parser at the start tag without consuming it, and fails with a
        // JiBXException if a different element is found.
        ctx.parseToStartTag("http://ns.zalnevio.org/service/types/v1", "objectFormatList");
        obj = ObjectFormatList.JiBX_binding_unmarshalAttr_2_0((ObjectFormatList)obj, ctx);
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "objectFormatList");
        obj = ObjectFormatList.JiBX_binding_unmarshal_2_0((ObjectFormatList)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "objectFormatList");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "objectFormatList");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ObjectFormatList  value = (ObjectFormatList)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagNamespaces(3, "objectFormatList", new int[] { 3 }, new String[] { "d1" });
        // Writes attributes into the still-open start tag; closeStartContent on the next line
        // closes that window.
        ObjectFormatList.JiBX_binding_marshalAttr_2_0(value, ctx);
        ctx.closeStartContent();
        ObjectFormatList.JiBX_binding_marshal_2_0(value, ctx);
        ctx.endTag(3, "objectFormatList");
        ictx.popNamespaces();
    }

    public final boolean isExtension(String mapping)
    {
        return mapping.equals("org.zalnevio.service.types.v1.ObjectFormatList");
    }
    
}
