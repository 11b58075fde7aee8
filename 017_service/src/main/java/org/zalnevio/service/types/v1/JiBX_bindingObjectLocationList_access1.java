/*
 * Maps an ObjectLocationList to and from an objectLocationList element in the types v1 namespace
 * through the JiBX runtime. No attributes are handled here: unmarshal steps past the start tag and
 * reads the child content, and marshal closes the start tag right after opening it and then writes
 * the content. No fields are kept; the namespace scope is pushed and popped on the marshalling
 * context within each marshal call.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingObjectLocationList_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingObjectLocationList_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "objectLocationList");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = ObjectLocationList.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        ObjectLocationList objTyped = (ObjectLocationList)obj;
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "objectLocationList");
        // The binding receives the parser already positioned after the start tag, at the element's
        // content.
        objTyped = ObjectLocationList.JiBX_binding_unmarshal_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "objectLocationList");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // Pairs with popNamespaces at the end of this method, so the namespace scope that was
        // active before the call is back in place afterwards.
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ObjectLocationList objTyped = (ObjectLocationList)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "objectLocationList", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        ((MarshallingContext)ictx).closeStartContent();
        ObjectLocationList.JiBX_binding_marshal_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "objectLocationList");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.ObjectLocationList"))  return true;
        return false;
    }
}
