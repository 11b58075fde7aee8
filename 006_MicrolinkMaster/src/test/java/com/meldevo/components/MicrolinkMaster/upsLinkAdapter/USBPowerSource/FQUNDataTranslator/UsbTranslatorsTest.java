package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import static com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage.*;
import static org.junit.Assert.*;

import com.meldevo.components.MicrolinkMaster.data.AbstractMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import stubs.agent.AgentDataModel;
import stubs.ups.UsbUps;

/**
 * The agent here has a Back-UPS (TranslatorUtils keeps the first answer for the whole JVM, and no
 * other test class asks it).
 */
public class UsbTranslatorsTest {

	private final AgentDataModel agent = new AgentDataModel();
	private final IPermanentStorage storage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
	private final UsbUps ups = new UsbUps().usage(AC_PRESENT, false).usage(DISCHARGING, true)
			.usage(APC_LINE_FAIL_CAUSE, 5).usage(APC_UPS_IN_BYPASS, false).usage(APC_UPS_IN_CMD_BYPASS, false)
			.usage(BATTERY_PRESENT, true).usage(TEST, 6).usage(APC_DELAY_BEFORE_TURN_ON, 60, 0, 420)
			.usage(CONFIG_VOLTAGE, 230, 200, 240).usage(UPS_NAME_READ, "UPS_IDEN").usage(UPS_NAME_WRITE_1, "")
			.usage(UPS_NAME_WRITE_2, "").usage(APC_BYPASS_INVERTER_CMD, 0).usage(APC_LIGHTS_BEEPER_TEST, 0)
			.usage(AUDIBLE_ALARM_CONTROL, 1);

	@Before
	public void agentWithoutTests() throws Exception {
		agent.setBackUPS(true);
		agent.register();
		for (String key : new String[] {"UPSLinkSelfTestResult", "UPSRuntimeCalibrationTestResult"}) {
			storage.writeData(IFQUIDDataTranslator.MICROLINKPOWERSOURCE_COMPONENT_ID, key, 6);
		}
	}

	private static long value(Object aData) {
		return ((AbstractMicroLinkDataType) aData).getValueAsLong();
	}

	@Test
	public void translatorsReadAndWriteTheUps() throws Exception {
		UPSStatusTranslator status = new UPSStatusTranslator(APC_UPS_STATUS, "UPSStatus");
		assertEquals(0x84, value(status.readData(ups)));
		ups.usage(AC_PRESENT, true).usage(APC_UPS_IN_BYPASS, true);
		assertEquals(0x28, value(status.readData(ups)));

		// self test: started, still reported as not run within the grace window, then passed
		TestCommandTranslator test = new TestCommandTranslator(TEST, "BatteryTestCommand", TestType.SELFTEST);
		TestStatusTranslator testStatus = new TestStatusTranslator(TEST, "BatteryTestStatus", TestType.SELFTEST);
		assertTrue(test.writeData(ups, new char[] {0, 1}));
		assertEquals(List.of(TEST + "=0", TEST + "=1"), ups.getWrites());
		assertEquals(0x80, value(status.readData(ups)) & 0x80);
		ups.usage(TEST, 6);
		assertEquals(2, value(testStatus.readData(ups)));
		assertFalse(test.writeData(ups, new char[] {0, 1}));
		ups.usage(TEST, 1);
		assertEquals(4, value(testStatus.readData(ups)));

		TurnOnTranslator turnOn = new TurnOnTranslator(APC_DELAY_BEFORE_TURN_ON, "TurnOnCountdown", 0);
		assertEquals(60, value(turnOn.readData(ups)));
		assertEquals(List.of(0, 60, 120, 180, 240, 300, 360, 420), agent.getTurnOnCountdownSettings());
		assertTrue(turnOn.writeData(ups, new char[] {0, 120}));
		assertFalse(turnOn.writeData(ups, new char[] {1, 244}));
		assertEquals(120, value(turnOn.readData(ups)));
		assertArrayEquals(new Integer[] {0, 420}, turnOn.getRange(ups));

		// a Back-UPS keeps its turn-off delay in storage only
		TurnOffCountdownSettingTranslator turnOff = new TurnOffCountdownSettingTranslator(OUTPUT_DELAY_BEFORE_SHUTDOWN, "TurnOffCountdown");
		assertEquals(120, value(turnOff.readData(ups)));
		assertEquals(List.of(60, 120, 180, 240), agent.getTurnOffCountdownSettings());
		int writes = ups.getWrites().size();
		assertTrue(turnOff.writeData(ups, new char[] {0, 240}));
		assertEquals(240, value(turnOff.readData(ups)));
		assertEquals(240, storage.readData(IFQUIDDataTranslator.MICROLINKPOWERSOURCE_COMPONENT_ID, "BackUPSTurnOffDelay"));
		assertEquals(writes, ups.getWrites().size());

		VoltageSettingTranslator voltage = new VoltageSettingTranslator(CONFIG_VOLTAGE, "OutputVoltageSetting");
		MicroLinkBitfield voltageBits = (MicroLinkBitfield) voltage.readData(ups);
		assertEquals(0x20, value(voltageBits));
		assertEquals("7C", voltageBits.getMaskHexStr().toUpperCase().replaceFirst("^0+", ""));
		assertTrue(voltage.writeData(ups, new char[] {0, 0x40}));
		assertEquals(0x40, value(voltage.readData(ups)));

		UPSNameTranslator name = new UPSNameTranslator(UPS_NAME_READ, "UPSName", 8);
		assertEquals("UPS_IDEN", ((MicroLinkString) name.readData(ups)).getValueString());
		assertTrue(name.writeData(ups, "NAME1".toCharArray()));
		assertEquals("NAME", ups.get(UPS_NAME_WRITE_1, 0));
		assertEquals("1   ", ups.get(UPS_NAME_WRITE_2, 0));

		assertEquals(9, value(new UPSStatusChangeCauseTranslator(APC_LINE_FAIL_CAUSE, "StatusChangeCause").readData(ups)));

		UPSCommandTranslator bypass = new UPSCommandTranslator(APC_BYPASS_INVERTER_CMD, "UPSCommand");
		assertTrue(bypass.writeData(ups, new char[] {0, 16}));
		assertEquals(1, ups.get(APC_BYPASS_INVERTER_CMD, 1));
		assertEquals(16, value(bypass.readData(ups)));

		UserInterfaceCommandTranslator beep = new UserInterfaceCommandTranslator(APC_LIGHTS_BEEPER_TEST, "UICommand");
		assertEquals(1, value(beep.readData(ups)));
		assertTrue(beep.writeData(ups, new char[] {0, 1}));
		assertEquals(1, ups.get(APC_LIGHTS_BEEPER_TEST, 1));

		UserInterfaceSettingTranslator alarm = new UserInterfaceSettingTranslator(AUDIBLE_ALARM_CONTROL, "UISetting");
		assertEquals(2, value(alarm.readData(ups)));
		assertTrue(alarm.writeData(ups, new char[] {0, 1}));
		assertEquals(1, value(alarm.readData(ups)));
		ups.usage(AUDIBLE_ALARM_CONTROL, 3);
		assertEquals(4, value(new UserInterfaceStatusTranslator(AUDIBLE_ALARM_CONTROL, "UIStatus").readData(ups)));
	}

	@Test
	public void missingUsagesAndAClosedUps() throws Exception {
		UsbUps bare = new UsbUps().usage(CONFIG_VOLTAGE, 115);
		// without a range every mapped voltage is allowed
		MicroLinkBitfield voltageBits = (MicroLinkBitfield) new VoltageSettingTranslator(CONFIG_VOLTAGE, "OutputVoltageSetting").readData(bare);
		assertEquals(1L << 18, value(voltageBits));
		assertEquals("C087F", voltageBits.getMaskHexStr().toUpperCase().replaceFirst("^0+", ""));

		try {
			new UPSNameTranslator(UPS_NAME_READ, "UPSName", 8).readData(bare);
			fail();
		} catch (UnsupportedUsageException e) {
			// the UPS has no name usage
		}
		try {
			new TestStatusTranslator(TEST, "BatteryTestStatus", TestType.RTC).readData(bare);
			fail();
		} catch (UnsupportedUsageException e) {
			// nor a test usage
		}
		// a Back-UPS that gives no turn-on delay gets the fixed one
		assertEquals(0, value(new TurnOnTranslator(APC_DELAY_BEFORE_TURN_ON, "TurnOnCountdown", 0).readData(bare)));

		bare.close();
		try {
			new UPSStatusChangeCauseTranslator(APC_LINE_FAIL_CAUSE, "StatusChangeCause").readData(bare);
			fail();
		} catch (DeviceClosedException e) {
			// expected
		}
	}
}
