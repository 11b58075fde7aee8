package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller and unmarshaller for the subjectList element; it wraps the content methods of
 * SubjectList with the start and end tags in the v1 namespace.
 */
public class JiBX_bindingSubjectList_access1 implements IUnmarshaller, IMarshaller
{
    
    
    // Constructor
    
    public JiBX_bindingSubjectList_access1() {
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // This matches on both the namespace and the name subjectList, and it reads ahead without
        // consuming anything.
        return ctx.isAt("http://ns.zalnevio.org/service/types/v1", "subjectList");
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        
        SubjectList inst = (SubjectList) obj;
        if (inst == null) {
            // A new SubjectList is made only when the caller passes null; otherwise the given
            // object is reused and filled.
            inst = SubjectList.JiBX_binding_newinstance_1_0(inst, (UnmarshallingContext) ctx);
        }
        
        // parse element start tag and attributes
        UnmarshallingContext uctx = (UnmarshallingContext) ctx;
        // This throws a JiBXException unless the next start tag is subjectList in the v1
        // namespace.
        uctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "subjectList");
        
        // invoke object-specific unmarshalling method
        inst = SubjectList.JiBX_binding_unmarshal_1_0(inst, uctx);
        
        // parse element end tag and check it's there
        uctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "subjectList");
        // The returned object comes from the content method and need not be the one passed in.
        return inst;
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        // add namespace mappings and set default namespace to outermost mapping
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        SubjectList inst = (SubjectList) obj;
        
        // start element start tag and attributes, open any required namespaces
        MarshallingContext mctx = (MarshallingContext) ictx;
        // Index 3 must stay in step with the namespace table registered by the binding factory,
        // because the d1 prefix is declared against it.
        mctx.startTagNamespaces(3, "subjectList", new int[] { 3 }, new String[] { "d1" }).closeStartContent();
        
        // invoke object-specific marshalling method
        SubjectList.JiBX_binding_marshal_1_0(inst, mctx);
        
        // marshal element end tag
        mctx.endTag(3, "subjectList");
        
        // drop namespace mappings, restoring previous default namespace
        ictx.popNamespaces();
    }
    
    /* 
     * (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(java.lang.String)
     */
    public final boolean isExtension(String mapping) {
        
        // mapping installs itself only for class and extensions
        if (!mapping.equals("org.zalnevio.service.types.v1.SubjectList")) {
            // Only the exact SubjectList class name is accepted; other names, subclasses included,
            // are refused.
            return false;
        } else {
            return true;
        }
    }
}
