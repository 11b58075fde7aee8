/*
 * Converts an ObjectInfo to and from an objectInfo element, letting static methods on ObjectInfo
 * handle everything between the start and end tags. The runtime can test for the element with
 * isPresent, read it with unmarshal into a new or supplied ObjectInfo, and write it with marshal.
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
 * JiBX marshaller and unmarshaller for the d1 {@code objectInfo} element.
 */
public class JiBX_bindingObjectInfo_access1 implements IUnmarshaller, IMarshaller {


  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
      if (obj == null) {
          obj = ObjectInfo.JiBX_binding_newinstance_1_0(null, (UnmarshallingContext)ictx);
      }
      UnmarshallingContext ctx = (UnmarshallingContext)ictx;
      ctx.parsePastStartTag("http://ns.zalnevio.org/service/types/v1", "objectInfo");
      obj = ObjectInfo.JiBX_binding_unmarshal_1_0((ObjectInfo)obj, ctx);
      // Without this step the parser would stay inside the element, and reading the next sibling
      // would fail.
      ctx.parsePastCurrentEndTag("http://ns.zalnevio.org/service/types/v1", "objectInfo");
      return obj;
  }

  public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
      return ictx.isAt("http://ns.zalnevio.org/service/types/v1", "objectInfo");
  }
  
  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
      // Loads the namespace table named by the binding factory so that index 3 and prefix d1
      // resolve; popNamespaces at the end of marshal undoes it.
      ictx.pushNamespaces("org.zalnevio.service.JiBX_bindingFactory");
      ObjectInfo  value = (ObjectInfo)obj;
      MarshallingContext ctx = (MarshallingContext)ictx;
      ctx.startTagNamespaces(3, "objectInfo", new int[] { 3 }, new String[] { "d1" });
      ctx.closeStartContent();
      ObjectInfo.JiBX_binding_marshal_1_0(value, ctx);
      ctx.endTag(3, "objectInfo");
      ictx.popNamespaces();
  }
  
  public final boolean isExtension(String mapping)
  {
      return mapping.equals("org.zalnevio.service.types.v1.ObjectInfo");
  }

  
}
