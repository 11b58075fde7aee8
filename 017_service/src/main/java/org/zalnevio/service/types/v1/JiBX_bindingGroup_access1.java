/*
 * Serves the JiBX runtime as reader and writer for the group element in the v1 types namespace,
 * bound to Group. For reading, isPresent checks the position. unmarshal then creates or reuses a
 * Group, consumes the start tag, delegates the content to Group and consumes the end tag. Writing
 * mirrors this inside a pushed namespace set, with an attribute-free start tag that declares the
 * d1 prefix.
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
 * JiBX marshaller and unmarshaller for the "group" element.
 */
public class JiBX_bindingGroup_access1
    implements IUnmarshaller, IMarshaller
{
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "group");
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        Group group;
        // Reuse lets the runtime fill a Group it already holds. Otherwise a new one comes from the
        // binding factory.
        if(obj == null) {
            group = Group.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        } else {
            group = (Group)obj;
        }
        
        // parse the "group" element and its content
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "group");
        // Expects the reader to be at the group end tag once the content is read, and moves past
        // it.
        group = Group.JiBX_binding_unmarshal_1_0(group, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "group");
        return group;
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Group group = (Group)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "group",
                new int[] { 3 }, new String[] { "d1" });
        ((MarshallingContext)ictx).closeStartContent();
        
        Group.JiBX_binding_marshal_1_0(group, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "group");
        ictx.popNamespaces();
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String tname) {
        // Returns true only for Group's fully qualified class name.
        if(tname.equals("org.zalnevio.service.types.v1.Group")) {
            return true;
        }
        
        return false;
    }
}
