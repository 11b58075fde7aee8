package org.eclipse.smila.webservice.helloworld.jaxws;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class SayHiResponseTest {

	@Test
	public void roundTrip() throws Exception {
		JAXBContext jaxb = JAXBContext.newInstance(SayHiResponse.class);
		SayHiResponse response = new SayHiResponse();
		response.setReturn("Hello Bob");
		StringWriter xml = new StringWriter();
		jaxb.createMarshaller().marshal(response, xml);
		assertEquals("<ns2:sayHiResponse xmlns:ns2=\"http://helloworld.webservice.smila.eclipse.org/\">"
				+ "<return>Hello Bob</return></ns2:sayHiResponse>", xml.toString().replaceFirst("<\\?xml.*?\\?>", ""));
		SayHiResponse back = (SayHiResponse) jaxb.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
		assertEquals("Hello Bob", back.getReturn());
	}
}
