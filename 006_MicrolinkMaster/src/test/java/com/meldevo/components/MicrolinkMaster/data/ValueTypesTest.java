package com.meldevo.components.MicrolinkMaster.data;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ValueTypesTest {

    @After
    public void rangeCheckOn() {
        Connection.setRangeCheck(true);
    }

    static void assertRejected(ThrowingRunnable r) {
        try {
            r.run();
            fail("accepted");
        } catch (Exception expected) {
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void binaryPointIntegerConvertsAndChecksRange() throws Exception {
        MicroLinkBinaryPointInteger bpi = new MicroLinkBinaryPointInteger(2, false);
        bpi.setBinaryPointInformation(4, 1);
        bpi.setBPIFromDecimalString("27.3");
        assertEquals("01B5", bpi.getValueAsNumericString(IMicroLinkDataType.NUMERIC_TYPE_HEXADECIMAL));
        assertEquals("27.3", bpi.getValueAsNumericString(IMicroLinkDataType.NUMERIC_TYPE_DECIMAL));
        assertRejected(() -> bpi.setBPIFromDecimalString("-1"));
        assertRejected(() -> bpi.setBPIFromDecimalString("4096"));
        bpi.setMaxMinFromHexStrings("0190", "0010");
        assertEquals("25.0", bpi.getBPIMaxAsString());
        assertRejected(() -> bpi.setBPIFromDecimalString("25.1"));
        assertRejected(() -> bpi.setValueFromHexString("000F"));

        MicroLinkBinaryPointInteger signed = new MicroLinkBinaryPointInteger(new byte[] {(byte) 0xFF, (byte) 0xF0}, 2, true);
        assertEquals(-16, signed.getValueAsLong());
        signed.setBinaryPointInformation(8, 1);
        signed.setBPIFromDecimalString("-12.5");
        assertEquals("F380", signed.getValueAsNumericString(IMicroLinkDataType.NUMERIC_TYPE_HEXADECIMAL));
        Connection.setRangeCheck(false);
        bpi.setBPIFromDecimalString("30");
        assertEquals("30.0", bpi.getBPIValueAsString());
    }

    @Test
    public void enumAcceptsOnlyItsRangesAndValues() throws Exception {
        MicroLinkEnum en = new MicroLinkEnum(2);
        en.addEnumRangeInfo("-1", "-10", "faults");
        en.addEnumValueInfo("5", "Five", "five");
        en.setEnumFromDecimalString("-5");
        assertEquals("FFFB", en.getValueStringForDescribedData());
        en.setEnumFromDecimalString("5");
        assertEquals("5 - \"Five\"", en.toDescriptiveString());
        assertRejected(() -> en.setEnumFromDecimalString("7"));
        assertRejected(() -> en.addEnumRangeInfo("0", "40000", "too wide"));
        Connection.setRangeCheck(false);
        en.setEnumFromDecimalString("7");
        assertEquals(7, en.getValueAsLong());
    }

    @Test
    public void bitfieldKeepsMaskExclusivityAndUniqueBits() throws Exception {
        MicroLinkBitfield bf = new MicroLinkBitfield(2, true);
        assertRejected(() -> bf.setBit(0));
        bf.setMaskHex("0411");
        bf.setBit(10);
        assertEquals("0400", bf.getValueAsNumericString(IMicroLinkDataType.NUMERIC_TYPE_HEXADECIMAL));
        assertRejected(() -> bf.setBit(4));
        bf.clearBit(10);
        bf.setBit(4);
        assertRejected(() -> bf.setBit(1));
        assertRejected(() -> bf.setBit(16));
        bf.addBitFieldValueInfo(new BitFieldValue(0, "a", "a"));
        assertRejected(() -> bf.addBitFieldValueInfo(new BitFieldValue(0, "b", "b")));
        bf.setSlaveValueFromHexString("slave", "0003");
        assertEquals(3, bf.getValueAsLong());
        bf.adjustSize(1);
        assertEquals(1, bf.getValueByteArray().length);

        MicroLinkBitfield sparse = new MicroLinkBitfield(2, true);
        sparse.setMaskHex("0024");
        sparse.addBitFieldValueInfo(new BitFieldValue(5, "five", "five"));
        sparse.addBitFieldValueInfo(new BitFieldValue(2, "two", "two"));
        sparse.setBit(5);
        assertEquals(": bit 5 - \"five\"", sparse.toDescriptiveString());
    }

    @Test
    public void stringAndBinaryHoldTheirBytes() throws Exception {
        MicroLinkString s = new MicroLinkString(16, "Main Group");
        assertEquals("\"Main Group\"", s.toDescriptiveString());
        assertTrue(s.getValueStringForDescribedData().startsWith("4D61696E2047726F7570"));
        s.setValueFromSizedString(4, "ab");
        assertEquals("61622020", s.getValueStringForDescribedData());
        assertRejected(() -> s.setValueFromSizedString(4, "abcde"));

        MicroLinkBinary b = new MicroLinkBinary(4);
        b.setValueFromHexString("1A2B");
        assertEquals("00001A2B", b.getValueHexString());
        MicroLinkBinary copy = (MicroLinkBinary) b.clone();
        copy.setValueFromHexString("FFFFFFFF");
        assertEquals("00001A2B", b.getValueHexString());
        b.setSlaveValueFromHexString("slave", "0102030405");
        assertEquals("01020304", b.getValueHexString());
    }

    @Test
    public void binaryPointStringComparesAlignedDigitsAndClears() throws Exception {
        MicroLinkBinaryPointString max = new MicroLinkBinaryPointString(2);
        max.setMaxString("0100");
        max.setValueFromHexString("00FF");
        assertEquals("00FF", max.getValueHexString());
        assertRejected(() -> max.setValueFromHexString("0101"));

        MicroLinkBinaryPointString min = new MicroLinkBinaryPointString(2);
        min.setMinString("0100");
        assertRejected(() -> min.setValueFromHexString("00FF"));
        MicroLinkBinaryPointString plain = new MicroLinkBinaryPointString(2);
        plain.setValueFromHexString("1234");
        plain.clear();
        assertEquals("0000", plain.getValueHexString());
        assertRejected(() -> plain.setValueFromSizedString(17, "01"));
        assertEquals(2, plain.getSize());
    }
}
