/*
 * Accepts an Integer only if it lies in an inclusive range that is either fixed at construction or
 * fetched once through queryRange on the ObjectId's string form. The fetch is lazy and is repeated
 * on each validation until it returns exactly two Integers. Until then the bounds stay at 0 and 0,
 * so with the communicator constructor only zero passes before a successful query.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator;
import com.meldevo.m11.arch.ObjectId;

public class IntegerValidator extends BaseValidator implements IValidator
{
	//-------------------
	// MEMBER DATA
	//-------------------

	private boolean theRangeSuccessfullyQuerriedFlag;
	/**
	 * These two are set only by the communicator constructor; if either is null, determineMinMax
	 * does nothing.
	 */
	private IUPSCommunicator theDT;
	private ObjectId theObjectId;
	private int theMax = 0;
	private int theMin = 0;

	//-------------------
	// METHODS
	//-------------------
	public IntegerValidator(int aMin, int aMax)
	{
		theMax = aMax;
		theMin = aMin;
	}

	public IntegerValidator(IUPSCommunicator aDT, ObjectId aObjectId)
	{
		theDT = aDT;
		theObjectId = aObjectId;
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator#validateValue(java.lang.Object)
	*/
	public boolean validateValue(Object aValue)
	{

		boolean returnValue = true;
		int theValue = 0;

		if (aValue != null && aValue instanceof Integer)
		{
			determineMinMax();
			theValue = ((Integer) aValue).intValue();
			// Inclusive bounds. With a range of 60 to 240, both 60 and 240 pass and 59 fails.
			if ((theValue < theMin) || (theValue > theMax))
			{
				returnValue = false;
			}
		}
		else
		{
			returnValue = false;
		}

		return returnValue;
	}

	private void determineMinMax()
	{

		if (theRangeSuccessfullyQuerriedFlag == false && theDT != null && theObjectId != null)
		{
			Integer[] theRange = null;
			try
			{
				// A failed query or a result of the wrong type leaves the range unset, so the
				// query is tried again on the next call.
				theRange = (Integer[]) theDT.queryRange(theObjectId.toString());
			}
			catch (Exception e)
			{
				theRange = null;
			}
			// A result of any length other than two is ignored. Index 0 is the minimum and index 1
			// is the maximum.
			if (theRange != null && theRange.length == 2)
			{
				theMin = theRange[0].intValue();
				theMax = theRange[1].intValue();
				theRangeSuccessfullyQuerriedFlag = true;
			}
		}
	}
}
