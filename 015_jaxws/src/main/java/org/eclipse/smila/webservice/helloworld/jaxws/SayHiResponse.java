/*
 * Maps a namespaced sayHiResponse XML element to an object holding one string result, which JAXB
 * fills and reads directly.
 */
package org.eclipse.smila.webservice.helloworld.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access lets JAXB bind the private field itself, bypassing the getter and setter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sayHiResponse", namespace = "http://helloworld.webservice.smila.eclipse.org/")
@XmlRootElement(name = "sayHiResponse", namespace = "http://helloworld.webservice.smila.eclipse.org/")
public class SayHiResponse {

  /**
   * The child element is named return with an empty namespace, so it stays unqualified while the
   * root element is qualified.
   */
  @XmlElement(name = "return", namespace = "")
  private String _return;

  /**
   * @return returns an instance of {@link java.lang.String}
   **/
  public String getReturn() {
    return _return;
  }

  /**
   * @param value
   *          the value for the {@link #_return} property.
   */
  public void setReturn(final String value) {
    _return = value;
  }

}
