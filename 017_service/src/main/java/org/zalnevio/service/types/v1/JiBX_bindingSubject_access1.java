package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller and unmarshaller for the subject element; the content goes through the Subject
 * methods with the suffix 2_0, not 1_0.
 */
public class JiBX_bindingSubject_access1 implements IUnmarshaller, IMarshaller
{
    
    
    // Constructor
    
    public JiBX_bindingSubject_access1() {
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // This is true only when the reader is at a subject element in the v1 namespace.
        return ctx.isAt("http://ns.zalnevio.org/service/types/v1", "subject");
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        
        Subject inst = (Subject) obj;
        if (inst == null) {
            // A new Subject is made only when null is passed, so a caller can have an existing
            // instance filled instead.
            inst = Subject.JiBX_binding_newinstance_2_0(inst, (UnmarshallingContext) ctx);
        }
        
        // parse element start tag and attributes
        UnmarshallingContext uctx = (UnmarshallingContext) ctx;
        // The 2_0 content method expects the reader to be inside subject already, so this start
        // tag must be consumed first.
        uctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "subject");
        
        // invoke object-specific unmarshalling method
        inst = Subject.JiBX_binding_unmarshal_2_0(inst, uctx);
        
        // parse element end tag and check it's there
        uctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "subject");
        // This returns the object produced by the content method.
        return inst;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // add namespace mappings and set default namespace to outermost mapping
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Subject inst = (Subject) obj;
        
        // start element start tag and attributes, open any required namespaces
        MarshallingContext mctx = (MarshallingContext) ictx;
        // The element is written under namespace 3 with the d1 prefix declared on it, and the
        // start tag is closed before the content is written.
        mctx.startTagNamespaces(3, "subject", new int[] { 3 }, new String[] { "d1" }).closeStartContent();
        
        // invoke object-specific marshalling method
        Subject.JiBX_binding_marshal_2_0(inst, mctx);
        
        // marshal element end tag
        mctx.endTag(3, "subject");
        
        // drop namespace mappings, restoring previous default namespace
        ictx.popNamespaces();
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        
        // mapping installs itself only for class and extensions
        if (!mapping.equals("org.zalnevio.service.types.v1.Subject")) {
            // Only the exact class name Subject is matched here.
            return false;
        } else {
            return true;
        }
    }
}
