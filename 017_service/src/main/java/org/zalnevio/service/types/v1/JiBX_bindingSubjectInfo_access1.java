package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller and unmarshaller for the subjectInfo element in the v1 types namespace; it handles
 * only the element wrapper and leaves the content to SubjectInfo's own binding methods.
 */
public class JiBX_bindingSubjectInfo_access1 implements IUnmarshaller, IMarshaller
{
    
    
    // Constructor
    
    public JiBX_bindingSubjectInfo_access1() {
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // The namespace and local name must both match, so a subjectInfo element in another
        // namespace is not taken as present.
        return ctx.isAt("http://ns.zalnevio.org/service/types/v1", "subjectInfo");
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        
        SubjectInfo inst = (SubjectInfo) obj;
        if (inst == null) {
            // A caller-supplied instance is filled in place, and a new one is created only when
            // none is passed.
            inst = SubjectInfo.JiBX_binding_newinstance_1_0(inst, (UnmarshallingContext) ctx);
        }
        
        // parse element start tag and attributes
        UnmarshallingContext uctx = (UnmarshallingContext) ctx;
        // This fails if the reader is not at a subjectInfo start tag, so isPresent should be
        // checked first whenever the element is optional.
        uctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "subjectInfo");
        
        // invoke object-specific unmarshalling method
        inst = SubjectInfo.JiBX_binding_unmarshal_1_0(inst, uctx);
        
        // parse element end tag and check it's there
        uctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "subjectInfo");
        // This returns the instance the content method gives back, which may not be the one passed
        // in.
        return inst;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // add namespace mappings and set default namespace to outermost mapping
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        SubjectInfo inst = (SubjectInfo) obj;
        
        // start element start tag and attributes, open any required namespaces
        MarshallingContext mctx = (MarshallingContext) ictx;
        // Namespace index 3 is declared with the prefix d1 and is used for the element name, so
        // the root tag carries its own prefix declaration.
        mctx.startTagNamespaces(3, "subjectInfo", new int[] { 3 }, new String[] { "d1" }).closeStartContent();
        
        // invoke object-specific marshalling method
        SubjectInfo.JiBX_binding_marshal_1_0(inst, mctx);
        
        // marshal element end tag
        mctx.endTag(3, "subjectInfo");
        
        // drop namespace mappings, restoring previous default namespace
        ictx.popNamespaces();
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        
        // mapping installs itself only for class and extensions
        if (!mapping.equals("org.zalnevio.service.types.v1.SubjectInfo")) {
            // An exact match on the class name is required, so subclasses of SubjectInfo are not
            // claimed by this mapping.
            return false;
        } else {
            return true;
        }
    }
}
