/*
 * Converts a ServiceMethodRestriction to and from a serviceMethodRestriction element in the types
 * v1 namespace via the JiBX runtime contexts. Reading goes: start tag, attributes, past the start
 * tag, child content, end tag. Writing opens the tag, writes the attributes, closes the start tag,
 * writes the content and ends the tag. The class has no fields, and the namespace push in marshal
 * is undone by the matching pop at its end.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingServiceMethodRestriction_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingServiceMethodRestriction_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "serviceMethodRestriction");
    }
    
    /**
     * Given a non-null obj, this fills and returns that same ServiceMethodRestriction; a null obj
     * first gets a new instance from the type's own factory method.
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = ServiceMethodRestriction.JiBX_binding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        ServiceMethodRestriction objTyped = (ServiceMethodRestriction)obj;
        ((UnmarshallingContext)ictx).parseToStartTag("http://ns.zalnevio.org/service/types/v1", "serviceMethodRestriction");
        // The attribute step works on the start tag, so it lies between parseToStartTag and
        // parsePastStartTag, and the content step comes only after it.
        objTyped = ServiceMethodRestriction.JiBX_binding_unmarshalAttr_2_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "serviceMethodRestriction");
        objTyped = ServiceMethodRestriction.JiBX_binding_unmarshal_2_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "serviceMethodRestriction");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ServiceMethodRestriction objTyped = (ServiceMethodRestriction)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "serviceMethodRestriction", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        ServiceMethodRestriction.JiBX_binding_marshalAttr_2_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartContent();
        ServiceMethodRestriction.JiBX_binding_marshal_2_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "serviceMethodRestriction");
        ictx.popNamespaces();
    }
    
    /**
     * Returns false for every string other than the exact class name.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.ServiceMethodRestriction"))  return true;
        return false;
    }
}
