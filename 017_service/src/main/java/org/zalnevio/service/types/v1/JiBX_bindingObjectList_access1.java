/*
 * Maps an ObjectList to and from an objectList element in the types v1 namespace, using the JiBX
 * runtime contexts. unmarshal fills either a given instance or a new one in three passes:
 * start-tag attributes, then child content, then the end tag. marshal writes the same parts in the
 * same order. The class has no fields, so any parser position or namespace scope lives only in the
 * context argument.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingObjectList_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingObjectList_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "objectList");
    }
    
    /**
     * When obj is non-null, it is filled in place and returned, so a caller can reuse an existing
     * ObjectList; a null obj gets a fresh instance first.
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = ObjectList.JiBX_binding_newinstance_2_0(null, (UnmarshallingContext)ictx);
        }
        ObjectList objTyped = (ObjectList)obj;
        ((UnmarshallingContext)ictx).parseToStartTag("http://ns.zalnevio.org/service/types/v1", "objectList");
        // Attributes are read while the parser still sits on the start tag, which is why this call
        // comes after parseToStartTag and before parsePastStartTag.
        objTyped = ObjectList.JiBX_binding_unmarshalAttr_2_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "objectList");
        objTyped = ObjectList.JiBX_binding_unmarshal_2_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "objectList");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ObjectList objTyped = (ObjectList)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "objectList", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        ObjectList.JiBX_binding_marshalAttr_2_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartContent();
        ObjectList.JiBX_binding_marshal_2_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "objectList");
        ictx.popNamespaces();
    }
    
    /**
     * Matches only the exact class name string; any other name returns false.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.ObjectList"))  return true;
        return false;
    }
}
