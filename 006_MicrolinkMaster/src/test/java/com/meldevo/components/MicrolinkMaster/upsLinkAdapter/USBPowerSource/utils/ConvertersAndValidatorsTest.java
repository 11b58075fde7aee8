package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import static org.junit.Assert.*;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;

public class ConvertersAndValidatorsTest {

	/** Answers ranges and values from a map, as the power source answers from the UPS. */
	private static IUPSCommunicator communicator(Map<String, Object> aDevice) {
		return new IUPSCommunicator() {
			public Object queryRange(String anOid) {
				return aDevice.get(anOid);
			}

			public Object queryDevice(String anOid) {
				return aDevice.get(anOid);
			}
		};
	}

	private static void bothWays(IConverter aConverter, Object aComponentValue, Object aDeviceValue) throws Exception {
		assertEquals(aDeviceValue, aConverter.convertToDeviceFormat(aComponentValue));
		assertEquals(aComponentValue, aConverter.convertToComponentFormat(aDeviceValue));
	}

	@Test
	public void convertersWorkBothWays() throws Exception {
		bothWays(new ValueConverter(new Object[] {"L", "M"}, new Object[] {1, 2}), "M", 2);
		bothWays(new BitmaskConverter(0x06), true, 6);
		assertEquals(false, new BitmaskConverter(0x06).convertToComponentFormat(0x04));
		bothWays(new BitmaskConverter(0x06, new Object[] {"On", "Off"}, new Object[] {true, false}), "Off", 0);
		bothWays(new TimeConverter(TimeConverter.kSeconds, TimeConverter.kMinutes), 300, 5);
		bothWays(new IntegerConverter(1), 230, 23);
		bothWays(new IntegerConverter(-1), 23, 230);
		bothWays(new DoubleConverter(-1), 230.5, 2305);
		bothWays(new FloatConverter(-2), 12.34f, 1234);
		bothWays(new FloatConverter(1), 230.0f, 23);
		assertEquals(2981, new KelvinTempConverter(-1).convertToDeviceFormat(25.0f));
		assertEquals(25.0f, (Float) new KelvinTempConverter(-1).convertToComponentFormat(2981), 0.001f);
		bothWays(new IntStringConverter(), "42", 42);
		bothWays(new DateConverter(), new GregorianCalendar(2025, Calendar.JANUARY, 1).getTime(), 0x5A21);

		ObjectId model = new ObjectId("model");
		ObjectId voltage = new ObjectId("outputVoltage");
		IConverter load = new LoadPowerConverter(communicator(Map.of("model", "SMT3000", "outputVoltage", 120)), model, voltage);
		assertEquals(1500f / 2650f * 100f, (Float) load.convertToComponentFormat(1500), 0.001f);
		assertEquals(50f, (Float) new LoadPowerConverter(communicator(Map.of("model", "SMT3000", "outputVoltage", 230)),
				model, voltage).convertToComponentFormat(1500), 0.001f);
		assertEquals(1500, load.convertToDeviceFormat(1500f));

		try {
			new IntStringConverter().convertToDeviceFormat("12a");
			fail();
		} catch (InvalidValueException e) {
			// not a number
		}
	}

	@Test
	public void validatorsAndAllowedValues() throws Exception {
		assertTrue(new ValueValidator(new Object[] {1, 2}).validateValue(2));
		assertFalse(new ValueValidator(new Object[] {1, 2}).validateValue(2L));
		StringValidator name = new StringValidator(StringValidator.kLength | StringValidator.kIsAlphaNumeric, 8, 1, null);
		assertTrue(name.validateValue("UPS1"));
		assertFalse(name.validateValue("UPS_1"));
		assertFalse(name.validateValue("UPSNAME12"));
		assertTrue(new StringValidator(StringValidator.kStartsWith | StringValidator.kIgnoreCase, 0, 0, "smt").validateValue("SMT1500"));
		assertTrue(new StringValidator(StringValidator.kIsHex, 0, 0, null).validateValue("7c"));
		assertFalse(new StringValidator(StringValidator.kIsDecimal, 0, 0, null).validateValue("1.2.3"));
		assertTrue(new FWRevValidator(3).validateValue("12.3.a"));
		assertFalse(new FWRevValidator(3).validateValue("12..a"));

		IUPSCommunicator ups = communicator(Map.of("delay", new Integer[] {0, 600}, "volts", new Integer[] {100, 140},
				"low", new Integer[] {90, 100}, "sensitivity", new Integer[] {0, 2}));
		assertTrue(new IntegerValidator(0, 10).validateValue(10));
		assertFalse(new IntegerValidator(ups, new ObjectId("delay")).validateValue(601));
		assertTrue(new FloatValidator(ups, new ObjectId("volts")).validateValue(120.5f));
		assertFalse(new FloatValidator(ups, new ObjectId("volts")).validateValue(99.9f));

		SensitivityVC sensitivity = new SensitivityVC(ups, new ObjectId("sensitivity"));
		assertArrayEquals(new Object[] {"L", "M", "H"}, sensitivity.getAllowedValues());
		assertEquals(2, sensitivity.convertToDeviceFormat("H"));
		assertFalse(sensitivity.validateValue("A"));
		HighTransferVoltageVC high = new HighTransferVoltageVC(ups, new ObjectId("volts"));
		assertEquals(14, high.getAllowedValues().length);
		assertEquals("139", high.getAllowedValues()[13]);
		assertEquals(103, high.convertToDeviceFormat("103"));
		assertArrayEquals(new Object[] {"100", "98", "96", "94", "92", "90"},
				new LowTransferVoltageVC(ups, new ObjectId("low")).getAllowedValues());
		assertEquals("140", new OutputVoltageSelectionVC(ups, new ObjectId("volts")).getAllowedValues()[8]);
		assertNull(new OutputVoltageSelectionVC(ups, new ObjectId("unknown")).getAllowedValues());
	}
}
