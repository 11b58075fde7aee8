package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

/**
 * Defines values for test types
 */
public enum TestType {
	/**
	 * Each type selects its own storage keys and UPS command values.
	 */
	SELFTEST,
	RTC;
}
