package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

public class OutputVoltageSelectionVC extends StringValidatorConverter
{
	/**
	 * Constructor <literal>OutputVoltageSelectionVC</literal>
	 * 
	 * @param aCommunicator
	 * @param aObjId
	 */
	public OutputVoltageSelectionVC(IUPSCommunicator aCommunicator, ObjectId aObjId)
	{
		super(aCommunicator, aObjId);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.StringValidatorConverter#updateStepValue(int, int)
	 */
	protected void updateStepValue(int aMinValue, int aMaxValue)
	{
		// The step depends on aMinValue: 5 up to 150, 10 above. Example: 230 gives 10.
		if (aMinValue <= 150)
		{
			setStepValue(5);
		}
		else
		{
			setStepValue(10);
		}
	}
}
