package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller and unmarshaller for the systemMetadata root element, which sits around the content
 * methods of SystemMetadata.
 */
public class JiBX_bindingSystemMetadata_access1 implements IUnmarshaller, IMarshaller
{
    
    
    // Constructor
    
    public JiBX_bindingSystemMetadata_access1() {
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // This looks ahead for systemMetadata in the v1 namespace without moving the reader.
        return ctx.isAt("http://ns.zalnevio.org/service/types/v1", "systemMetadata");
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        
        SystemMetadata inst = (SystemMetadata) obj;
        if (inst == null) {
            // A new instance is made only when the caller supplies none.
            inst = SystemMetadata.JiBX_binding_newinstance_1_0(inst, (UnmarshallingContext) ctx);
        }
        
        // parse element start tag and attributes
        UnmarshallingContext uctx = (UnmarshallingContext) ctx;
        // The start tag has to be consumed before the content method runs, or the content parse
        // starts at the wrong element.
        uctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "systemMetadata");
        
        // invoke object-specific unmarshalling method
        inst = SystemMetadata.JiBX_binding_unmarshal_1_0(inst, uctx);
        
        // parse element end tag and check it's there
        uctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "systemMetadata");
        // This returns the object the content method produced.
        return inst;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // add namespace mappings and set default namespace to outermost mapping
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        SystemMetadata inst = (SystemMetadata) obj;
        
        // start element start tag and attributes, open any required namespaces
        MarshallingContext mctx = (MarshallingContext) ictx;
        // Namespace index 3 is written with the d1 prefix, and the end tag below uses the same
        // index so the open and close tags pair up.
        mctx.startTagNamespaces(3, "systemMetadata", new int[] { 3 }, new String[] { "d1" }).closeStartContent();
        
        // invoke object-specific marshalling method
        SystemMetadata.JiBX_binding_marshal_1_0(inst, mctx);
        
        // marshal element end tag
        mctx.endTag(3, "systemMetadata");
        
        // drop namespace mappings, restoring previous default namespace
        ictx.popNamespaces();
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        
        // mapping installs itself only for class and extensions
        if (!mapping.equals("org.zalnevio.service.types.v1.SystemMetadata")) {
            // Only the exact name SystemMetadata is matched, so subclasses are not installed by
            // this mapping.
            return false;
        } else {
            return true;
        }
    }
}
