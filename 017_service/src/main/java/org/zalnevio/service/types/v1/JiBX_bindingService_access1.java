/*
 * Maps a Service to and from a service element in the types v1 namespace through the JiBX runtime.
 * Both directions handle attributes first and child content second: unmarshal reads the attributes
 * on the start tag before stepping past it, and marshal writes the attributes before closing the
 * start tag. Namespaces are pushed at the start of marshal and popped at its end, so the
 * surrounding scope is restored.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingService_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingService_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "service");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = Service.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Service objTyped = (Service)obj;
        ((UnmarshallingContext)ictx).parseToStartTag("http://ns.zalnevio.org/service/types/v1", "service");
        objTyped = Service.JiBX_binding_unmarshalAttr_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "service");
        objTyped = Service.JiBX_binding_unmarshal_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "service");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Service objTyped = (Service)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "service", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        // Attributes go out while the start tag is still open; after closeStartContent only
        // content can follow, so this order must hold.
        Service.JiBX_binding_marshalAttr_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartContent();
        Service.JiBX_binding_marshal_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "service");
        ictx.popNamespaces();
    }
    
    /**
     * Only the exact Service class name gives true, not Services or any other string.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.Service"))  return true;
        return false;
    }
}
