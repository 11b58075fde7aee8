/*
 * Maps AccessRule objects to and from the accessRule element in the v1 types namespace. unmarshal
 * creates an AccessRule or reuses the one passed in, steps over the start tag, lets AccessRule
 * fill itself from the child content, then steps over the matching end tag. marshal writes a start
 * tag declaring prefix d1, closes it with no attributes, writes the content through AccessRule and
 * ends the tag, all inside a pushed namespace set.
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
 * JiBX marshaller and unmarshaller for the "accessRule" element.
 */
public class JiBX_bindingAccessRule_access1
    implements IUnmarshaller, IMarshaller
{
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        
        // Only peeks at the current start tag and consumes nothing, so a false result leaves the
        // reader where it was.
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "accessRule");
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        AccessRule rule;
        if(obj == null) {
            rule = AccessRule.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        } else {
            rule = (AccessRule)obj;
        }
        
        // parse the "accessRule" element and its content
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "accessRule");
        // If this throws JiBXException, the end-tag step below never runs and the rule is not
        // returned.
        rule = AccessRule.JiBX_binding_unmarshal_1_0(rule, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "accessRule");
        return rule;
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        AccessRule rule = (AccessRule)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "accessRule",
                new int[] { 3 }, new String[] { "d1" });
        ((MarshallingContext)ictx).closeStartContent();
        
        AccessRule.JiBX_binding_marshal_1_0(rule, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).endTag(3, "accessRule");
        ictx.popNamespaces();
    }
    
    /* (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String tname) {
        if(tname.equals("org.zalnevio.service.types.v1.AccessRule")) {
            return true;
        }
        
        return false;
    }
}
