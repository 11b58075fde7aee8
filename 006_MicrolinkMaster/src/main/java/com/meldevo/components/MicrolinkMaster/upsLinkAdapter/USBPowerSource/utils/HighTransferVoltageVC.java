package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

public class HighTransferVoltageVC extends StringValidatorConverter
{

	public HighTransferVoltageVC(IUPSCommunicator aCommunicator, ObjectId aObjId)
	{
		super(aCommunicator, aObjId);
	}

	/**
	 * The step grows with the range maximum: 2 up to 120, 3 up to 180, 4 above. Example: 150 gives 3.
	 */
	protected void updateStepValue(int aMinValue, int aMaxValue)
	{
		if (aMaxValue <= 120)
		{
			setStepValue(2);
		}
		else if (aMaxValue <= 180)
		{
			setStepValue(3);
		}
		else
		{
			setStepValue(4);
		}
	}
}
