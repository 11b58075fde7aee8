package com.meldevo.components.MicrolinkMaster.data;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class DescriptorTest {

    static Usage usage(String id, IMicroLinkDataType value) {
        Usage u = new Usage();
        u.setId(id);
        u.populate(value);
        return u;
    }

    @Test
    public void usageDescriptorsAndHeader() throws Exception {
        DataDictionary dict = DataDictionaryTest.load(new Vector());
        MicroLinkBinaryPointInteger bpi = new MicroLinkBinaryPointInteger(2, false);
        bpi.setMaxMinFromHexStrings("0190", "0064");
        bpi.setValueFromHexString("0100");
        Usage u = usage("30", bpi);
        u.setDescriptorLimitsVal(true);
        u.setDescriptorDefaultVal(true);
        StringBuffer sb = new StringBuffer();
        new DataElement(DataElement.TYPE_USAGE, "30", u, dict).getDescriptorBytes(sb, false);
        assertEquals("30" + "F401900064" + "F20100", sb.toString());

        MicroLinkBitfield bf = new MicroLinkBitfield(2, false);
        bf.setMaskHex("0003");
        SeriesFile series = new SeriesFile("16", "0000");
        series.addElement(new DataElement(DataElement.TYPE_USAGE, "32", usage("32", bf), dict));
        assertEquals("32F102F30003", series.getDescriptorBytes(false));

        DescriptorHeader header = new DescriptorHeader(series, 0, 0);
        assertEquals("0000000032F102F30003", header.getStringValue());
        header.setVersion(1);
        header.setDescribedDataRow(1);
        assertEquals("0100010032F102F30003", header.getStringValue());
        assertEquals(10, header.getHeaderByteLength());

        DescriptorHeader fromBytes = new DescriptorHeader(new byte[] {0, 0, 0, 0, 0x32}, 0, 0, 16);
        fromBytes.setVersion(2);
        fromBytes.setDescribedDataOffset(3);
        assertEquals("0200000332", fromBytes.getStringValue());
    }

    @Test
    public void factoryDataInArraysBecomesReservedUsages() throws Exception {
        DataDictionary dict = DataDictionaryTest.load(new Vector());
        CollectionArray arr = new CollectionArray("cal", 1);
        for (String size : new String[] {"2", "3"}) {
            Usage u = usage("40", null);
            u.setSize(size);
            DataElement e = new DataElement(DataElement.TYPE_USAGE, "40", u, dict);
            e.setFactoryData(true);
            arr.addElement(e);
        }
        DataElement de = new DataElement(DataElement.TYPE_COLLECTIONARRAY, "50", arr, dict);
        de.collectionSize = "1";
        StringBuffer sb = new StringBuffer();
        de.getDescriptorBytes(sb, false);
        // 5 bytes: one reserved byte (01, size 1) and two reserved words (02)
        assertEquals("5001" + "01F101" + "02" + "02", sb.toString());
    }

    @Test
    public void elementsWrappingTheSameItemAreEqual() throws Exception {
        DataDictionary dict = new DataDictionary();
        Usage u = usage("30", new MicroLinkEnum(1));
        assertEquals(new DataElement(DataElement.TYPE_USAGE, "30", u, dict),
                     new DataElement(DataElement.TYPE_USAGE, "30", u, dict));
        assertNotEquals(new DataElement(DataElement.TYPE_USAGE, "30", u, dict),
                        new DataElement(DataElement.TYPE_USAGE, "30", usage("30", new MicroLinkEnum(1)), dict));
    }

    static Element constraint(String name) throws Exception {
        File f = new File(DescriptorTest.class.getResource("/constraints.xml").toURI());
        for (Object o : new SAXBuilder().build(f).getRootElement().getChildren("constraint")) {
            if (((Element) o).getChildText("name").equals(name)) {
                return (Element) o;
            }
        }
        throw new AssertionError(name);
    }

    static Usage condUsage(IMicroLinkDataType value) {
        Usage u = usage("30", value);
        u.forCondDescParsing = true;
        u.setDescriptorDefaultVal(true);
        return u;
    }

    @Test
    public void conditionalDescriptorWritesElseAndOtherwiseValues() throws Exception {
        SeriesFile series = new SeriesFile("16", "0002");
        Usage u = condUsage(new MicroLinkBinaryPointInteger(2, false));
        Constraint c = new Constraint(constraint("bpi"), series, u);
        // the device has bit 0002, so the else value is the one that applies
        assertEquals("0030", c.getInitValString());
        assertEquals("F5F60001F20020F5F0"
            + "F5F60001F20030F5F70002F20030F5F0"
            + "F5F60001F20040F5F8F20040F5F0", u.getUsageDescBytesWCondDesc().toString());

        Usage elseOnly = condUsage(new MicroLinkBinaryPointInteger(2, false));
        new Constraint(constraint("elseOnly"), series, elseOnly);
        assertEquals("F5F60001F20030F5F70002F20030F5F0", elseOnly.getUsageDescBytesWCondDesc().toString());
        // the tagged descriptor: id, size (the blob width is not 2), then the conditional bytes
        StringBuffer sb = new StringBuffer();
        new DataElement(DataElement.TYPE_USAGE, "30", elseOnly, new DataDictionary()).getDescriptorBytes(sb, true);
        assertEquals("30F102F5F60001F20030F5F70002F20030F5F0", sb.toString());
    }

    @Test
    public void constraintLimits() throws Exception {
        SeriesFile series = new SeriesFile("16", "0002");
        Usage bin = condUsage(new MicroLinkBinary(2));
        Constraint c = new Constraint(constraint("binLimits"), series, bin);
        assertEquals("00FF", c.getMaxHex());
        assertEquals("F5F60001F4" + "F5F8F400FF0001F5F0" + "F20005", bin.getUsageDescBytesWCondDesc().toString());
        Usage bpi = condUsage(new MicroLinkBinaryPointInteger(2, false));
        new Constraint(constraint("binLimits"), series, bpi);
        assertEquals("F5F60001F400FF0001" + "F5F8F400FF0001F5F0" + "F20005", bpi.getUsageDescBytesWCondDesc().toString());

        Usage bps = condUsage(new MicroLinkBinaryPointString(8));
        bps.setSize("8");
        c = new Constraint(constraint("bpsLimits"), series, bps);
        assertTrue(c.hasMaxMin());
        assertEquals("0000000000000001", c.getMinHex());
        assertTrue(bps.getUsageDescBytesWCondDesc().toString().endsWith("F20000000000000005"));
    }
}
