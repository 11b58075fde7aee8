package com.meldevo.components.listener;

import static org.junit.Assert.*;

import com.meldevo.datamodel.ConnectionStatus;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.ISmartConnectManager;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import stubs.agent.hsm.AgentHsm;
import stubs.agent.hsm.EventLog;
import stubs.agent.hsm.SmartConnectManager;

public class ListenersTest {

	@Test
	public void batteryLifeEventsFollowTheLifetimeStatus() {
		EventLog events = new EventLog();
		DataModelRegistry.register(IEventGenerator.class, events);
		AgentHsm hsm = new AgentHsm();
		BatteryChangeListener listener = new BatteryChangeListener(hsm);
		assertEquals(List.of("02:74"), listener.getUsagesToBeMonitored());

		listener.dataUpdate("02:74", "02:74", 2L, null);
		assertEquals(Set.of("NearEnd"), events.getActiveEvents());
		assertEquals(List.of("Ok cleared", "NearEndAck cleared", "Exceeded cleared", "ExceededAck cleared",
				"NearEnd raised"), events.getLog());

		listener.dataUpdate("02:74", "02:74", 2L, 2L);
		assertEquals(5, events.getLog().size());

		listener.dataUpdate("02:74", "02:74", 0x18L, 2L);
		assertEquals(Set.of("NearEndAck"), events.getActiveEvents());

		// after the link to the UPS was lost, the same value is reported again
		hsm.communicationLost();
		listener.dataUpdate("02:74", "02:74", 0x18L, 0x18L);
		assertEquals(15, events.getLog().size());
		assertEquals(Set.of("NearEndAck"), events.getActiveEvents());

		listener.dataUpdate("02:74", "02:74", 1L, 0x18L);
		assertEquals(Set.of("Ok"), events.getActiveEvents());
	}

	@Test
	public void smartConnectSendsMoreOftenWhileTheUpsNeedsAttention() {
		SmartConnectManager manager = new SmartConnectManager();
		DataModelRegistry.register(ISmartConnectManager.class, manager);
		SmartConnectSendFrequencyListener listener = new SmartConnectSendFrequencyListener();

		listener.dataUpdate("2:4.A", "2:4.A", 2L, null);
		assertEquals(List.of(), manager.getSchedules());

		manager.setConnectionStatus(ConnectionStatus.CONNECTED);
		listener.dataUpdate("2:4.A", "2:4.A", 2L, null);
		listener.dataUpdate("2:4.A", "2:4.A", 2L, 2L);
		listener.dataUpdate("2:4.A", "2:4.A", 4L, 2L);
		listener.dataUpdate("2:4.36", "2:4.36", 1L, 0L);
		listener.dataUpdate("2:4.A", "2:4.A", 2L, 4L);
		listener.dataUpdate("2:4.36", "2:4.36", 0L, 1L);
		assertEquals(List.of("58/300", "58/120", "58/300"), manager.getSchedules());

		manager.setConnectionStatus(ConnectionStatus.CONNECTION_FAILURE);
		listener.dataUpdate("2:4.34", "2:4.34", 1L, 0L);
		assertEquals(3, manager.getSchedules().size());
		// the battery error that came during the failure counts once connected again
		manager.setConnectionStatus(ConnectionStatus.CONNECTED);
		listener.dataUpdate("2:4.A", "2:4.A", 2L, 2L);
		assertEquals(List.of("58/300", "58/120", "58/300", "58/120"), manager.getSchedules());
	}
}
