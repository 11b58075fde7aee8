/*
 * Reads and writes a Replica as a replica element in the types v1 namespace through the JiBX
 * runtime. unmarshal moves past the start tag, lets Replica fill itself from the child content and
 * then requires the matching end tag. marshal emits the start tag and closes it at once, since no
 * attributes are written, then writes the content and the end tag.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingReplica_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingReplica_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "replica");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = Replica.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Replica objTyped = (Replica)obj;
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "replica");
        objTyped = Replica.JiBX_binding_unmarshal_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "replica");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Replica objTyped = (Replica)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "replica", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        ((MarshallingContext)ictx).closeStartContent();
        // Content can be written only after closeStartContent has finished the start tag, and
        // endTag must use the same index as startTagNamespaces so the tags match.
        Replica.JiBX_binding_marshal_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "replica");
        ictx.popNamespaces();
    }
    
    /**
     * Any mapping name other than the exact Replica class name yields false.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.Replica"))  return true;
        return false;
    }
}
