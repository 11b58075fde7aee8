package com.meldevo.components.MicrolinkMaster.data;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataBlobElementMapTest {

    @Test
    public void valueCrossingRowsIsReadAndWritten() throws Exception {
        DataBlobElementMap map = new DataBlobElementMap(new DataBlob(4, 16));
        MicroLinkBinaryPointInteger bpi = new MicroLinkBinaryPointInteger(2, false);
        bpi.setBinaryPointInformation(4, 1);
        bpi.setBPIFromDecimalString("27.3");
        Usage u = DescriptorTest.usage("30", bpi);
        u.setName("voltage");
        u.theByteWidth = 2;
        DataElement e = new DataElement(DataElement.TYPE_USAGE, "30", u, new DataDictionary());
        e.setBlobRow(1);
        e.setDescribedDataOffsetInBlob(31);
        map.addElementToRow(1, e);
        map.addElementToRow(2, e);

        byte[] row1 = map.getBytesForRow(1, 16);
        byte[] row2 = map.getBytesForRow(2, 16);
        assertEquals(0x01, row1[15]);
        assertEquals((byte) 0xB5, row2[0]);
        assertEquals(0, row2[1]);

        assertTrue(map.updateRowEntry(1, 15, new byte[] {0x02}));
        assertEquals("43.3", bpi.getBPIValueAsString());
        assertTrue(map.updateRowEntry(2, 0, new byte[] {0x10}));
        assertEquals("0210", u.getStringHexValue());
        assertFalse(map.updateRowEntry(2, 5, new byte[] {0x10}));
        assertFalse(map.updateRowEntry(3, 0, new byte[] {0x10}));

        String dump = map.dumpIndex();
        assertTrue(dump, dump.contains("Row: 1, offset: 31, elt: 0, name: voltage, value: 0210"));
        assertTrue(dump, dump.contains("Row: 2, offset: 31"));
    }

    @Test
    public void writeInsideAValueThatStartsEarlierInTheRow() throws Exception {
        DataBlobElementMap map = new DataBlobElementMap(new DataBlob(4, 16));
        Usage u = DescriptorTest.usage("31", new MicroLinkBinary(4));
        u.theByteWidth = 4;
        DataElement e = new DataElement(DataElement.TYPE_USAGE, "31", u, new DataDictionary());
        e.setBlobRow(1);
        e.setDescribedDataOffsetInBlob(20);
        map.addElementToRow(1, e);

        assertTrue(map.updateRowEntry(1, 6, new byte[] {0x12, 0x34}));
        assertEquals("00001234", u.getStringHexValue());
    }
}
