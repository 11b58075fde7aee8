/*
 * Maps a ReplicationPolicy to and from a replicationPolicy element in the types v1 namespace with
 * the JiBX runtime. The element has both attributes and content. unmarshal reads the attributes
 * while on the start tag, then the children, then the end tag; marshal writes the attributes
 * between opening and closing the start tag, before writing the content. Namespace declarations
 * are pushed for the element and popped once it is written.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingReplicationPolicy_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingReplicationPolicy_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "replicationPolicy");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = ReplicationPolicy.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        ReplicationPolicy objTyped = (ReplicationPolicy)obj;
        ((UnmarshallingContext)ictx).parseToStartTag("http://ns.zalnevio.org/service/types/v1", "replicationPolicy");
        // Attribute reading needs the parser on the start tag, so this call sits between
        // parseToStartTag and parsePastStartTag.
        objTyped = ReplicationPolicy.JiBX_binding_unmarshalAttr_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "replicationPolicy");
        objTyped = ReplicationPolicy.JiBX_binding_unmarshal_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "replicationPolicy");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ReplicationPolicy objTyped = (ReplicationPolicy)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "replicationPolicy", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        // Attributes are only accepted before closeStartContent finishes the start tag, so this
        // call has to stay ahead of it.
        ReplicationPolicy.JiBX_binding_marshalAttr_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartContent();
        ReplicationPolicy.JiBX_binding_marshal_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "replicationPolicy");
        ictx.popNamespaces();
    }
    
    /**
     * Exact string match on the class name; no other name counts.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.ReplicationPolicy"))  return true;
        return false;
    }
}
