/*
 * Reads and writes a NodeList as a nodeList element whose body is handled by static methods on
 * NodeList. Reading consumes the start tag, the content and the end tag in that order. Writing
 * pushes the binding's namespaces, emits the element with the d1 prefix declared and pops them
 * again.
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
 * JiBX marshaller and unmarshaller for the d1 {@code nodeList} element.
 */
public class JiBX_bindingNodeList_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // A caller may pass an existing NodeList to be filled in place, while null makes a new
        // one; the returned object is the one to use.
        if (obj == null) {
            obj = NodeList.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "nodeList");
        obj = NodeList.JiBX_binding_unmarshal_1_0((NodeList)obj, ctx);
        // Consumes the matching end tag after the body is read, leaving the parser just past this
        // element for whatever follows.
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "nodeList");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "nodeList");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        NodeList  value = (NodeList)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagNamespaces(3, "nodeList", new int[] { 3 }, new String[] { "d1" });
        ctx.closeStartContent();
        NodeList.JiBX_binding_marshal_1_0(value, ctx);
        ctx.endTag(3, "nodeList");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping)
    {
        return mapping.equals("org.zalnevio.service.types.v1.NodeList");
    }

}
