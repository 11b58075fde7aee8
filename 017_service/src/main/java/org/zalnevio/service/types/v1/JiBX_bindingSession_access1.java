/*
 * Maps a Session to and from a session element in the types v1 namespace with the JiBX runtime.
 * unmarshal moves past the start tag, fills the object from the child content and then requires
 * the session end tag. marshal writes the start tag without attributes, then the content, then the
 * end tag, within its own namespace scope.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingSession_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingSession_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "session");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = Session.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Session objTyped = (Session)obj;
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "session");
        objTyped = Session.JiBX_binding_unmarshal_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "session");
        return objTyped;
    }
    
    /**
     * The namespace push at the top is balanced by popNamespaces at the bottom, and the index
     * given to startTagNamespaces is reused by endTag so the tags match.
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Session objTyped = (Session)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "session", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        ((MarshallingContext)ictx).closeStartContent();
        Session.JiBX_binding_marshal_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "session");
        ictx.popNamespaces();
    }
    
    /**
     * Returns true only for the exact Session class name.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.Session"))  return true;
        return false;
    }
}
