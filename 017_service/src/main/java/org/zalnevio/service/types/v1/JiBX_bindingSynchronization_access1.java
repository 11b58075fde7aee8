package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller and unmarshaller for the synchronization element; it surrounds the Synchronization
 * content methods with the outer tags in the v1 namespace.
 */
public class JiBX_bindingSynchronization_access1 implements IUnmarshaller, IMarshaller
{
    
    
    // Constructor
    
    public JiBX_bindingSynchronization_access1() {
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // Both the namespace URI and the name synchronization must match, and the check reads
        // ahead without consuming the element.
        return ctx.isAt("http://ns.zalnevio.org/service/types/v1", "synchronization");
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        
        Synchronization inst = (Synchronization) obj;
        if (inst == null) {
            // A new instance is created only for a null argument; a non-null argument is filled in
            // place.
            inst = Synchronization.JiBX_binding_newinstance_1_0(inst, (UnmarshallingContext) ctx);
        }
        
        // parse element start tag and attributes
        UnmarshallingContext uctx = (UnmarshallingContext) ctx;
        // This throws when the current start tag is not synchronization in the v1 namespace.
        uctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "synchronization");
        
        // invoke object-specific unmarshalling method
        inst = Synchronization.JiBX_binding_unmarshal_1_0(inst, uctx);
        
        // parse element end tag and check it's there
        uctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "synchronization");
        // This returns the instance given back by the content method.
        return inst;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // add namespace mappings and set default namespace to outermost mapping
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Synchronization inst = (Synchronization) obj;
        
        // start element start tag and attributes, open any required namespaces
        MarshallingContext mctx = (MarshallingContext) ictx;
        // The d1 prefix is bound to namespace index 3 on this element, so the child content can
        // use that prefix without declaring it again.
        mctx.startTagNamespaces(3, "synchronization", new int[] { 3 }, new String[] { "d1" }).closeStartContent();
        
        // invoke object-specific marshalling method
        Synchronization.JiBX_binding_marshal_1_0(inst, mctx);
        
        // marshal element end tag
        mctx.endTag(3, "synchronization");
        
        // drop namespace mappings, restoring previous default namespace
        ictx.popNamespaces();
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        
        // mapping installs itself only for class and extensions
        if (!mapping.equals("org.zalnevio.service.types.v1.Synchronization")) {
            // Only the exact name Synchronization is accepted, so subclasses are not matched.
            return false;
        } else {
            return true;
        }
    }
}
