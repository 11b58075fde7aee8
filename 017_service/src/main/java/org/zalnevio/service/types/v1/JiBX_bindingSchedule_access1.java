/*
 * Maps a Schedule to and from a schedule element in the types v1 namespace whose data sits only in
 * attributes. unmarshal reads the attributes on the start tag and then expects the end tag
 * straight after, without reading any child content. marshal writes the attributes and closes the
 * tag as an empty element, so no endTag call is made.
 */
package org.zalnevio.service.types.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_bindingSchedule_access1
 implements IUnmarshaller, IMarshaller
{
    

    public JiBX_bindingSchedule_access1() {
    }
    
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "schedule");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {if (obj == null) {
            obj = Schedule.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
        }
        Schedule objTyped = (Schedule)obj;
        ((UnmarshallingContext)ictx).parseToStartTag("http://ns.zalnevio.org/service/types/v1", "schedule");
        // Every Schedule value comes from this call. After parsePastStartTag the code goes
        // directly to the end tag, so the element must have no child elements for
        // parsePastCurrentEndTag to find its end tag.
        objTyped = Schedule.JiBX_binding_unmarshalAttr_1_0(objTyped, (UnmarshallingContext)ictx);
        ((UnmarshallingContext)ictx).parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "schedule");
        ((UnmarshallingContext)ictx).parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "schedule");
        return objTyped;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
        Schedule objTyped = (Schedule)obj;
        ((MarshallingContext)ictx).startTagNamespaces(3, "schedule", 
            new int[] {
                3
            }, 
            new String[] {
                "d1"
            });
        Schedule.JiBX_binding_marshalAttr_1_0(objTyped, (MarshallingContext)ictx);
        ((MarshallingContext)ictx).closeStartEmpty();
        ictx.popNamespaces();
    }
    
    /**
     * Only the exact Schedule class name returns true.
     */
    public final boolean isExtension(String mapping) {
        if (mapping.equals("org.zalnevio.service.types.v1.Schedule"))  return true;
        return false;
    }
}
