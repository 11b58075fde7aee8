/*
 * Converts between a ChecksumAlgorithmList and the checksumAlgorithmList element of the v1 types
 * namespace for the JiBX runtime. Before reading, the runtime asks isPresent. unmarshal then wraps
 * the content step in start and end tag parsing, and marshal wraps it in a start tag declaring the
 * d1 prefix and a matching end tag. The element carries no attributes either way, so the start tag
 * is closed straight after it is opened.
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
 * JiBX marshaller and unmarshaller for the "checksumAlgorithmList" element.
 */
public class JiBX_bindingChecksumAlgorithmList_access1
    implements IUnmarshaller, IMarshaller
{
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "checksumAlgorithmList");
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        ChecksumAlgorithmList list;
        // A null obj makes a fresh list through the class's binding factory. A non-null obj must
        // be a ChecksumAlgorithmList, or the cast throws ClassCastException.
        if(obj == null) {
            list = ChecksumAlgorithmList.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        } else {
            list = (ChecksumAlgorithmList)obj;
        }
        
        // parse the "checksumAlgorithmList" element and its content
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "checksumAlgorithmList");
        list = ChecksumAlgorithmList.JiBX_binding_unmarshal_1_0(list, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "checksumAlgorithmList");
        return list;
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // Pushed before any output and popped only after endTag, so the namespace context covers
        // exactly this element.
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        ChecksumAlgorithmList list = (ChecksumAlgorithmList)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "checksumAlgorithmList",
                new int[] { 3 }, new String[] { "d1" });
        ((MarshallingContext)ictx).closeStartContent();
        
        ChecksumAlgorithmList.JiBX_binding_marshal_1_0(list, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "checksumAlgorithmList");
        ictx.popNamespaces();
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String tname) {
        // Returns true only for the fully qualified name of ChecksumAlgorithmList. A null tname
        // throws NullPointerException.
        if(tname.equals("org.zalnevio.service.types.v1.ChecksumAlgorithmList")) {
            return true;
        }
        
        return false;
    }
}
