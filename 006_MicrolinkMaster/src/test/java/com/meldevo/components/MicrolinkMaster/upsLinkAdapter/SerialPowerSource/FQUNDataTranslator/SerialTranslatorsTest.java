package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import static org.junit.Assert.*;

import com.meldevo.components.MicrolinkMaster.data.AbstractMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.SerialPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSSupportedCommandsUtil;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import stubs.agent.AgentDataModel;
import stubs.ups.SerialUps;

public class SerialTranslatorsTest {

	private final AgentDataModel agent = new AgentDataModel().register();
	private final SerialUps ups = new SerialUps()
			.setting("u", "264", "253", "264", "271", "280")
			.setting("l", "196", "196", "188", "208", "204")
			.setting("e", "00", "00", "15", "50", "90")
			.setting("q", "02", "02", "05", "07", "10")
			.register("9", "FF").register("8", "80").register("'", "01").register("G", "R");
	private static final ComponentID ID = IFQUIDDataTranslator.MICROLINKPOWERSOURCE_COMPONENT_ID;
	private final IPermanentStorage storage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();

	@Before
	public void describeUps() throws Exception {
		UPSSupportedCommandsUtil.setUPSDescription("uleqQ98'GDKS@", Map.of(
				'u', List.of("253", "264", "271", "280"), 'l', List.of("196", "188", "208", "204"),
				'e', List.of("00", "15", "50", "90"), 'q', List.of("02", "05", "07", "10")));
		storage.writeData(ID, "UPSRuntimeCalibrationTestResultSerial", "DONE");
		storage.writeData(ID, "UPSLinkSelfTestResultSerial", "DONE");
	}

	private static long value(Object aData) {
		return ((AbstractMicroLinkDataType) aData).getValueAsLong();
	}

	@Test
	public void settingsReadWriteAndRange() throws Exception {
		HighTransferVoltageTranslator high = new HighTransferVoltageTranslator("u");
		assertEquals(264, value(high.readData(ups)));
		assertArrayEquals(new Integer[] {253, 280}, high.getRange(ups));
		assertEquals(List.of(253, 264, 271, 280), agent.getHighVoltageSettings());
		assertTrue(high.writeData(ups, new char[] {1, 15}));
		assertEquals(271, value(high.readData(ups)));
		// 272 is not among the UPS's values: the setting cycles back and the write is refused
		assertFalse(high.writeData(ups, new char[] {1, 16}));
		assertEquals(271, value(high.readData(ups)));

		LowTransferVoltageTranslator low = new LowTransferVoltageTranslator("l");
		assertEquals(196, value(low.readData(ups)));
		assertEquals(List.of(188, 196, 204, 208), agent.getLowVoltageSettings());
		assertTrue(low.writeData(ups, new char[] {0, 208}));
		assertEquals(208, value(low.readData(ups)));

		MinimumReturnCapacityTranslator capacity = new MinimumReturnCapacityTranslator("e");
		assertTrue(capacity.writeData(ups, new char[] {0, 50}));
		assertEquals(50, value(capacity.readData(ups)));
		assertArrayEquals(new Integer[] {0, 90}, capacity.getRange(ups));
		assertEquals(List.of(0, 15, 50, 90), agent.getMinimumReturnSettings());
	}

	@Test
	public void lowRuntimeWarningInSecondsAndInPowerFail() throws Exception {
		LowRuntimeWarningTranslator warning = new LowRuntimeWarningTranslator("q");
		assertEquals("120", ((MicroLinkBinaryPointInteger) warning.readData(ups)).getBPIValueAsString());
		assertEquals(List.of(120, 300, 420, 600), agent.getLowRuntimeWarningSettings());
		// the current value: nothing to step, and written
		assertTrue(warning.writeData(ups, new char[] {0, 120}));
		assertTrue(warning.writeData(ups, new char[] {1, 44}));
		assertEquals("300", ((MicroLinkBinaryPointInteger) warning.readData(ups)).getBPIValueAsString());
		// 360 is not among the UPS's values: the setting cycles back and the write is refused
		assertFalse(warning.writeData(ups, new char[] {1, 104}));
		assertEquals("300", ((MicroLinkBinaryPointInteger) warning.readData(ups)).getBPIValueAsString());

		// Told to shut down while on battery: the warning reports the shutdown time and stays put
		agent.setAgentHsmStatus("UPS_POWER_FAIL_STATE");
		ups.register("G", "K");
		assertEquals("130", ((MicroLinkBinaryPointInteger) warning.readData(ups)).getBPIValueAsString());
		assertTrue(warning.writeData(ups, new char[] {2, 88}));
		agent.setAgentHsmStatus("UPS_ONLINE_STATE");
		assertEquals("300", ((MicroLinkBinaryPointInteger) warning.readData(ups)).getBPIValueAsString());
	}

	@Test
	public void statusBitfieldsFollowTheUps() throws Exception {
		ups.setStatusBit(2, true); // boost
		assertEquals(0x21, value(new InputStatusTranslator().readData(ups)));
		ups.setStatusBit(2, false);
		ups.setStatusBit(1, true); // trim
		ups.register("9", "00");
		assertEquals(0x50, value(new InputStatusTranslator().readData(ups)));

		assertEquals(0x410, value(new PowerSystemErrorTranslator().readData(ups)));
		ups.setStatusBit(5, true);
		ups.register("8", "00");
		assertEquals(0x401, value(new PowerSystemErrorTranslator().readData(ups)));
		assertEquals(1, value(new OutletStatusTranslator().readData(ups)));
		assertFalse(new OutletStatusTranslator().writeData(ups, new char[] {0, 1}));
	}

	@Test
	public void outletNameFromTheBundleOfTheAgentsLocale() throws Exception {
		agent.setLocale(Locale.FRENCH);
		assertEquals("Groupe principal", ((MicroLinkString) new OutletNameTranslator().readData(ups)).getValueString());
	}

	@Test
	public void outletCommandsTurnTheOutputOff() throws Exception {
		SerialPowerSource powerSource = new SerialPowerSource();
		OutletCommandTranslator command = new OutletCommandTranslator(powerSource);
		ups.setStatusBit(SerialUps.STATUS_ON_BATTERY, true);
		assertTrue(command.writeData(ups, new char[] {0x41, 0xC8}));
		assertEquals(List.of("Q", "S"), ups.getSentCommands());
		assertFalse(ups.isOutputOn());
		assertEquals(0x41C8, value(command.readData(ups)));
		assertFalse(command.writeData(ups, new char[] {0, 1}));

		SerialUps second = new SerialUps();
		second.setStatusBit(SerialUps.STATUS_RTC, true);
		assertTrue(command.writeData(second, new char[] {0x41, 0x84}));
		assertEquals(1, powerSource.theDeviceTranslator.asyncPortThreadCount.get());
		for (int i = 0; (i < 100) && (powerSource.theDeviceTranslator.asyncPortThreadCount.get() > 0); i++) {
			Thread.sleep(50);
		}
		assertEquals(0, powerSource.theDeviceTranslator.asyncPortThreadCount.get());
		assertEquals(List.of("Q", "D", "K", "K"), second.getSentCommands());
		assertFalse(second.isOutputOn());
		assertEquals(0x4184, value(command.readData(second)));
	}

	@Test
	public void runtimeCalibrationStartAbortAndSupport() throws Exception {
		RuntimeCalibrationCommandTranslator rtc = new RuntimeCalibrationCommandTranslator();
		assertTrue(rtc.writeData(ups, new char[] {0, 1}));
		assertTrue(ups.isStatusBitSet(SerialUps.STATUS_RTC));
		assertEquals("IN_PROGRESS", storage.readData(ID, "UPSRuntimeCalibrationTestResultSerial"));
		assertEquals(1, value(rtc.readData(ups)));
		// refused while the first one runs
		assertFalse(rtc.writeData(ups, new char[] {0, 1}));
		assertEquals(0, value(rtc.readData(ups)));
		assertTrue(rtc.writeData(ups, new char[] {0, 2}));
		assertFalse(ups.isStatusBitSet(SerialUps.STATUS_RTC));
		assertEquals("ABORTED", storage.readData(ID, "UPSRuntimeCalibrationTestResultSerial"));

		// the line fails while D is sent: the calibration is marked failed, not left in progress
		SerialUps closed = new SerialUps();
		closed.close();
		assertFalse(rtc.writeData(closed, new char[] {0, 1}));
		assertEquals("BT", storage.readData(ID, "UPSRuntimeCalibrationTestResultSerial"));
		assertTrue(rtc.writeData(ups, new char[] {0, 1}));

		UPSSupportedCommandsUtil.setUPSDescription("Q", Map.of());
		try {
			rtc.readData(ups);
			fail();
		} catch (UnsupportedUsageException e) {
			// the UPS describes itself without D
		}
	}

	@Test
	public void closedLineRefusesWritesAndFailsReads() throws Exception {
		ups.close();
		assertFalse(new HighTransferVoltageTranslator("u").writeData(ups, new char[] {1, 15}));
		try {
			new InputStatusTranslator().readData(ups);
			fail();
		} catch (DeviceClosedException e) {
			// expected
		}
	}
}
