/*
 * Maps a Node to a node element that has both attributes and body. When reading, the parser first
 * stops at the start tag so Node can pull the attributes, then moves into the body for Node to
 * read the content, then steps past the end tag. Writing uses the same split, adding attributes
 * before the start tag is closed.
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
 * JiBX marshaller and unmarshaller for the d1 {@code node} element.
 */
public class JiBX_bindingNode_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if (obj == null) {
            obj = Node.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parseToStartTag("http://ns.zalnevio.org/service/types/v1", "node");
        // Must run before parsePastStartTag, because the attributes belong to the start tag the
        // parser is about to leave.
        obj = Node.JiBX_binding_unmarshalAttr_1_0((Node)obj, ctx);
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "node");
        obj = Node.JiBX_binding_unmarshal_1_0((Node)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "node");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "node");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Node  value = (Node)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagNamespaces(3, "node", new int[] { 3 }, new String[] { "d1" });
        // Attributes are accepted only while the start tag is open, so this call cannot move after
        // closeStartContent.
        Node.JiBX_binding_marshalAttr_1_0(value, ctx);
        ctx.closeStartContent();
        Node.JiBX_binding_marshal_1_0(value, ctx);
        ctx.endTag(3, "node");
        ictx.popNamespaces();
    }

    public final boolean isExtension(String mapping) 
    {
        return mapping.equals("org.zalnevio.service.types.v1.Node");
    }
    
}
