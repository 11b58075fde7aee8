/*
 * Enum translator for the UPS minimum-return-capacity setting that overrides only how allowed
 * values are published. It passes the supported list to the switched-outlet-group model and then
 * marks the inherited min/max as taken from the UPS.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.datamodel.ISwitchedOutletGroup;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinimumReturnCapacityTranslator extends EnumTranslator {

	private static final Logger theLogger = LogManager.getLogger(MinimumReturnCapacityTranslator.class);

	/**
	 * Constructor
	 * @param theUpsLinkCommandRead
	 */
	public MinimumReturnCapacityTranslator(String theUpsLinkCommandRead) {
		super(theUpsLinkCommandRead);
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.EnumTranslator#setAllowedValues(java.util.ArrayList, com.meldevo.datamodel.ISwitchedOutletGroup)
	 */
	@Override
	protected void setAllowedValues(ArrayList<Integer> allowedValues, ISwitchedOutletGroup switchedOutletGroupDataModel) {
		theLogger.traceEntry("Parameters: {}", allowedValues);

		if(switchedOutletGroupDataModel != null) {
			switchedOutletGroupDataModel.setAllowedMinimumReturnSettings(allowedValues);
			theLogger.debug("Successfully defined allowed values");
			// Set only when the model exists; with no model, the inherited flag keeps whatever
			// value it had.
			isMinMaxFromUPS = true;
		}
	}
}
