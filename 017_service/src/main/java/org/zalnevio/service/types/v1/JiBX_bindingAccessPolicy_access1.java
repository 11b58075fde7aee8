/*
 * Reads and writes an AccessPolicy as the accessPolicy element of the v1 types namespace for the
 * JiBX runtime. The runtime calls isPresent to test the reader's position, unmarshal to consume
 * the element and marshal to emit it, and isExtension names the one class served. This class
 * handles only the element's own tags and hands the content to static JiBX_binding methods on
 * AccessPolicy, so each tag call must wrap the content call in that order.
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
 * JiBX marshaller and unmarshaller for the "accessPolicy" element.
 */
public class JiBX_bindingAccessPolicy_access1 implements IUnmarshaller, IMarshaller
{
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        
        // Only answers whether the reader is positioned at this start tag in the v1
        // namespace. Nothing is consumed.
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "accessPolicy");
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        
        AccessPolicy policy;
        // With no target object, a new AccessPolicy comes from its binding factory. Otherwise the
        // given object is filled in place and returned.
        if(obj == null) {
            policy = AccessPolicy.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        } else {
            policy = (AccessPolicy)obj;
        }
        
        // parse the "accessPolicy" element and its content
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "accessPolicy");
        // Runs after the start tag is consumed and before the end tag, so it reads only the child
        // content. The instance it returns replaces the local.
        policy = AccessPolicy.JiBX_binding_unmarshal_1_0(policy, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "accessPolicy");
        return policy;
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // Makes the binding factory's namespace table current so that index 3 below resolves. The
        // popNamespaces at the end must stay paired with this push.
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        AccessPolicy policy = (AccessPolicy)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "accessPolicy",
                new int[] { 3 }, new String[] { "d1" });
        ((MarshallingContext)ictx).closeStartContent();
        
        AccessPolicy.JiBX_binding_marshal_1_0(policy, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "accessPolicy");
        ictx.popNamespaces();
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String tname) {
        // Only this exact name string matches, so any other class name gets false.
        if(tname.equals("org.zalnevio.service.types.v1.AccessPolicy")) {
           return true;
        }
        
        return false;   
    }
}
