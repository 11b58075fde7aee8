package org.zalnevio.service.types.v1;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;
import org.junit.Test;
import org.zalnevio.service.JiBX_bindingFactory;

public class BindingTest {

    private static final String D1 = "xmlns:d1=\"http://ns.zalnevio.org/service/types/v1\"";

    private static String write(IBindingFactory bf, Object obj) throws JiBXException {
        StringWriter out = new StringWriter();
        IMarshallingContext mc = bf.createMarshallingContext();
        mc.setOutput(out);
        mc.marshalDocument(obj);
        return out.toString();
    }

    private static Object read(IBindingFactory bf, String xml) throws JiBXException {
        return bf.createUnmarshallingContext().unmarshalDocument(new StringReader(xml));
    }

    private static <T extends BoundType> T text(T obj, String value) {
        obj.setValue(value);
        return obj;
    }

    @Test
    public void logEntryRoundTrip() throws Exception {
        LogEntry e = new LogEntry();
        e.setEntryId("e1");
        e.setIdentifier(text(new Identifier(), "pid:1"));
        e.setIpAddress("127.0.0.1");
        e.setUserAgent("ua");
        e.setSubject(text(new Subject(), "CN=me"));
        e.setEvent(Event.READ);
        e.setDateLogged(new Date(86400123L));
        e.setNodeIdentifier(text(new NodeReference(), "urn:node:1"));
        IBindingFactory bf = BindingDirectory.getFactory(LogEntry.class);
        String xml = write(bf, e);
        assertTrue(xml, xml.startsWith("<d1:logEntry " + D1 + "><entryId>e1</entryId><identifier"));
        assertTrue(xml, xml.contains("<event>read</event><dateLogged>1970-01-02T00:00:00.123Z</dateLogged>"));
        LogEntry r = (LogEntry) read(bf, xml);
        assertEquals("e1", r.getEntryId());
        assertEquals("pid:1", r.getIdentifier().getValue());
        assertEquals("127.0.0.1", r.getIpAddress());
        assertEquals("ua", r.getUserAgent());
        assertEquals("CN=me", r.getSubject().getValue());
        assertEquals(Event.READ, r.getEvent());
        assertEquals(e.getDateLogged(), r.getDateLogged());
        assertEquals("urn:node:1", r.getNodeIdentifier().getValue());
    }

    @Test
    public void everyOtherRootRoundTrip() throws Exception {
        Class<?>[] types = { AccessPolicy.class, AccessRule.class, Checksum.class,
            ChecksumAlgorithmList.class, Group.class, Identifier.class, Log.class, Node.class,
            NodeReplicationPolicy.class, NodeList.class, NodeReference.class, ObjectFormat.class,
            ObjectFormatList.class, ObjectInfo.class, ObjectList.class, ObjectLocationList.class,
            Person.class, Replica.class, ReplicationPolicy.class, Service.class,
            ServiceMethodRestriction.class, Services.class, Session.class, Schedule.class,
            Synchronization.class, Subject.class, SubjectInfo.class, SubjectList.class,
            SystemMetadata.class };
        IBindingFactory bf = JiBX_bindingFactory.getInstance();
        for (Class<?> type : types) {
            BoundType obj = (BoundType) type.getDeclaredConstructor().newInstance();
            String tag = "<d1:" + Character.toLowerCase(type.getSimpleName().charAt(0))
                + type.getSimpleName().substring(1) + " " + D1;
            String expected = tag + ">a &amp; b</" + tag.substring(1, tag.indexOf(' ')) + ">";
            if (obj instanceof AttributedType) {
                ((AttributedType) obj).setName("n");
                expected = type == Schedule.class ? tag + " name=\"n\"/>"
                    : expected.replace(D1 + ">", D1 + " name=\"n\">");
            }
            obj.setValue("a & b");
            String xml = write(bf, obj);
            assertEquals(expected, xml);
            Object back = read(bf, xml);
            assertSame(type, back.getClass());
            assertEquals(xml, write(bf, back));
        }
    }

    @Test
    public void unknownRootAndMalformedDateRejected() throws Exception {
        IBindingFactory bf = JiBX_bindingFactory.getInstance();
        try {
            read(bf, "<d1:objectFormatIdentifier " + D1 + ">x</d1:objectFormatIdentifier>");
            fail();
        } catch (JiBXException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("No unmarshaller for element"));
        }
        String xml = "<d1:logEntry " + D1 + "><entryId>e</entryId><identifier>i</identifier>"
            + "<ipAddress>a</ipAddress><userAgent>u</userAgent><subject>s</subject>"
            + "<event>read</event><dateLogged>yesterday</dateLogged>"
            + "<nodeIdentifier>n</nodeIdentifier></d1:logEntry>";
        try {
            read(bf, xml);
            fail();
        } catch (JiBXException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("dateTime"));
        }
    }
}
