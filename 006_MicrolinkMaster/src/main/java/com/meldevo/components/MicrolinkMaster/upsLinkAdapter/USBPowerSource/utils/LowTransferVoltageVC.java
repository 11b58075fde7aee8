package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

public class LowTransferVoltageVC extends StringValidatorConverter
{
	//-------------------
	// METHODS
	//-------------------
	public LowTransferVoltageVC(IUPSCommunicator aCommunicator, ObjectId aObjId)
	{
		super(aCommunicator, aObjId);
	}

	/**
	 * The step is negative and depends on the range minimum: -2 up to 95, -3 up to 139, -4 above.
	 * Example: minimum 120 gives -3.
	 */
	protected void updateStepValue(int aMinValue, int aMaxValue)
	{
		if (aMinValue <= 95)
		{
			setStepValue(-2);
		}
		else if (aMinValue <= 139)
		{
			setStepValue(-3);
		}
		else
		{
			setStepValue(-4);
		}
	}

}
