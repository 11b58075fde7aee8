/*
 * Reads and writes a NodeReplicationPolicy as a nodeReplicationPolicy element with no attribute
 * step, so all of its data passes through the element body. Unmarshal and marshal each wrap a
 * single call to a static method on NodeReplicationPolicy in start and end tag handling. marshal
 * also brackets its work with a push and pop of the binding's namespaces.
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
 * JiBX marshaller and unmarshaller for the d1 {@code nodeReplicationPolicy} element.
 */
public class JiBX_bindingNodeReplicationPolicy_access1 implements IUnmarshaller, IMarshaller {


    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // Null input means a new instance is built through the type's own factory method before
        // parsing begins.
        if (obj == null) {
            obj = NodeReplicationPolicy.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "nodeReplicationPolicy");
        obj = NodeReplicationPolicy.JiBX_binding_unmarshal_1_0((NodeReplicationPolicy)obj, ctx);
        ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "nodeReplicationPolicy");
        return obj;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "nodeReplicationPolicy");
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        NodeReplicationPolicy  value = (NodeReplicationPolicy)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTagNamespaces(3, "nodeReplicationPolicy", new int[] { 3 }, new String[] { "d1" });
        // The start tag is ended here without any attributes, just as unmarshal reads none.
        ctx.closeStartContent();
        NodeReplicationPolicy.JiBX_binding_marshal_1_0(value, ctx);
        ctx.endTag(3, "nodeReplicationPolicy");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping)
    {
        // Compares the mapping exactly against this type's fully qualified class name.
        return mapping.equals("org.zalnevio.service.types.v1.NodeReplicationPolicy");
    }

}
