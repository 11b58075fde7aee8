/*
 * Converts a Person to and from a person element in the types v1 namespace, using the JiBX
 * marshalling and unmarshalling contexts. Reading steps past the start tag, fills the object from
 * the child content and then consumes the end tag. Writing opens and closes the start tag with no
 * attributes, writes the content, then ends the tag.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingPerson_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingPerson_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "person");
    }
    
    /**
     * A null obj makes the method create a Person first; otherwise the given object is filled and
     * returned, so the result is the caller's own instance.
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = Person.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Person objTyped = (Person)obj;
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "person");
        objTyped = Person.JiBX_binding_unmarshal_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "person");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Person objTyped = (Person)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "person", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        ((MarshallingContext)ictx).closeStartContent();
        Person.JiBX_binding_marshal_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "person");
        ictx.popNamespaces();
    }
    
    /**
     * Returns true only when the name equals the Person class name exactly.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.Person"))  return true;
        return false;
    }
}
