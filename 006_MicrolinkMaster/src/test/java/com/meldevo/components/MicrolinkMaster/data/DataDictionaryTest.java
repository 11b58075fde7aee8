package com.meldevo.components.MicrolinkMaster.data;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class DataDictionaryTest {

    static String path(String name) throws Exception {
        return new File(DataDictionaryTest.class.getResource("/" + name).toURI()).getPath();
    }

    static DataDictionary load(Vector errors) throws Exception {
        DataDictionary dict = new DataDictionary();
        dict.parseDictionaryFile(path("master.xml"), errors);
        dict.parseDictionaryFile(path("factory.xml"), errors);
        return dict;
    }

    static Usage lookup(DataDictionary dict, String name, String ns) throws Exception {
        Usage u = new Usage();
        u.setName(name);
        u.theByteWidth = 2;
        assertTrue(name, dict.lookupUsage(u, ns));
        return u;
    }

    @Test
    public void loadsMasterAndFactoryAndLooksUpClones() throws Exception {
        Vector errors = new Vector();
        DataDictionary dict = load(errors);
        assertEquals(3, dict.theNamespaces.size());
        assertTrue(dict.theNamespaces.keySet().containsAll(List.of("ups", "universal", "factory")));
        // the one usage whose enum range does not fit its size is reported
        assertEquals(1, errors.size());
        assertTrue(((Exception) errors.get(0)).getMessage().startsWith("Exception thrown for \"badEnum\""));

        String[] names = {"voltage", "mode", "status", "label", "blob", "energy"};
        int[] types = {903, 901, 902, 904, 906, 905};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i], lookup(dict, names[i], "ups").theValRef.getType());
        }
        assertEquals("V", lookup(dict, "voltage", "ups").getUnits());
        assertEquals(2, lookup(dict, "status", "ups").theValRef.getSize());
        assertEquals(904, lookup(dict, "serial", "factory").theValRef.getType());
        // universal usages reach every namespace
        assertEquals("reservedWord", lookup(dict, "reservedWord", "factory").getName());

        Usage byId = new Usage();
        byId.setId("02");
        assertTrue(dict.lookupUsageById(byId, "universal"));
        assertEquals("reservedWord", byId.getName());

        // each lookup hands out its own copy of the value
        Usage a = lookup(dict, "voltage", "ups");
        ((MicroLinkBinaryPointInteger) a.theValRef).setBPIFromDecimalString("27.3");
        assertEquals("0000", lookup(dict, "voltage", "ups").getStringHexValue());

        Collection c = new Collection();
        c.setName("battery");
        assertTrue(dict.lookupCollection(c, "ups"));
        assertEquals("20", c.getId());
        Namespace ns = new Namespace("factory");
        dict.lookupNamespace(ns);
        assertEquals("01", ns.getId());
        assertFalse(dict.lookupUsage(named("nothing"), "ups"));
        assertFalse(dict.lookupUsage(named("voltage"), "nons"));
    }

    static Usage named(String n) {
        Usage u = new Usage();
        u.setName(n);
        return u;
    }

    @Test
    public void factoryBeforeMasterAndMissingFileThrow() throws Exception {
        try {
            new DataDictionary().parseDictionaryFile(path("factory.xml"), new Vector());
            fail();
        } catch (Exception e) {
            assertEquals("universal NS is null", e.getMessage());
        }
        try {
            new DataDictionary().parseDictionaryFile((String) null, new Vector());
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("null"));
        }
    }

    @Test
    public void duplicateCollectionIsLogged() throws Exception {
        String coll = "<collection><name>c</name><idHex>2%d</idHex><description><text>d</text></description></collection>";
        String xml = "<d><ulDictVersion>1</ulDictVersion><namespaces><namespace><name>n</name><idHex>10</idHex>"
            + "<description><text>d</text></description><collections>" + String.format(coll, 0) + String.format(coll, 1)
            + "</collections><usages><usage><name>u</name><idHex>30</idHex><description><text>d</text></description>"
            + "<access>r</access><type><string><maxSize>2</maxSize></string></type></usage></usages></namespace>"
            + "</namespaces><universal><usages><usage><name>r</name><idHex>01</idHex><description><text>d</text>"
            + "</description><access>r</access><type><binary><maxSize>1</maxSize></binary></type></usage>"
            + "</usages></universal></d>";
        List<String> logged = new ArrayList<String>();
        AbstractAppender app = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            public void append(LogEvent e) {
                logged.add(e.getMessage().getFormattedMessage());
            }
        };
        app.start();
        org.apache.logging.log4j.core.Logger log =
            (org.apache.logging.log4j.core.Logger) LogManager.getLogger(DataDictionary.class);
        log.addAppender(app);
        try {
            new DataDictionary().parseDictionaryFile(new SAXBuilder().build(new StringReader(xml)), new Vector());
        } finally {
            log.removeAppender(app);
        }
        assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("Duplicate Collection: c")));
    }
}
