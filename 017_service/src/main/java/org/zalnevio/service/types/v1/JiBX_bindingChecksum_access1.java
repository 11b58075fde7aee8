/*
 * Converts between Checksum objects and the checksum element of the v1 types namespace for the
 * JiBX runtime. Unlike the element-only handlers, it also handles attributes. When reading, it
 * stops at the start tag so Checksum can read its attributes, then moves past the tag for the
 * content. When writing, it emits the attributes between opening and closing the start tag. Static
 * methods on Checksum handle the attributes and the content, while this class only drives the tag
 * positions.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX marshaller and unmarshaller for the "checksum" element.
 */
public class JiBX_bindingChecksum_access1
    implements IUnmarshaller, IMarshaller
{
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "checksum");
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        Checksum checksum;
        if(obj == null) {
            checksum = Checksum.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        } else {
            checksum = (Checksum)obj;
        }
        
        // attributes are read while positioned on the start tag
        ((UnmarshallingContext)ictx).parseToStartTag("http://ns.zalnevio.org/service/types/v1", "checksum");
        // Must come before parsePastStartTag, because once the reader is past the start tag its
        // attributes are no longer at hand.
        checksum = Checksum.JiBX_binding_unmarshalAttr_1_0(checksum, (UnmarshallingContext)ictx);
        
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "checksum");
        // Reads only the child content into the same instance that already holds the attribute
        // values.
        checksum = Checksum.JiBX_binding_unmarshal_1_0(checksum, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "checksum");
        return checksum;
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Checksum checksum = (Checksum)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "checksum",
                new int[] { 3 }, new String[] { "d1" });
        
        // Attributes can only be added while the start tag is still open, so this call has to stay
        // ahead of closeStartContent.
        Checksum.JiBX_binding_marshalAttr_1_0(checksum, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartContent();
        
        Checksum.JiBX_binding_marshal_1_0(checksum, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "checksum");
        ictx.popNamespaces();
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String tname) {
        // Exact string match on the class name, with no check for subclasses.
        if(tname.equals("org.zalnevio.service.types.v1.Checksum")) {
            return true;
        }
        
        return false;
    }
}
