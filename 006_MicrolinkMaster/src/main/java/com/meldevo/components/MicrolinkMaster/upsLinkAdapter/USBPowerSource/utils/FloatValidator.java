/*
 * Accepts a Float only if it lies in an inclusive range that is either fixed at construction or
 * fetched from the communicator by queryRange on the ObjectId's string form. The fetch happens
 * lazily on the first Float validated and is retried on later calls until it returns exactly two
 * Integers. Until then the bounds stay at 0 and 0, so only zero passes.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.debug.DEBUG;

public class FloatValidator extends BaseValidator implements IValidator
{
	//-------------------
	// MEMBER DATA
	//-------------------

	private boolean theRangeSuccessfullyQuerriedFlag;
	/**
	 * These two are set only by the second constructor, and if either is null the range is never
	 * queried.
	 */
	private IUPSCommunicator theDT;
	private ObjectId theObjectId;
	private float theMax = 0;
	private float theMin = 0;

	//-------------------
	// METHODS
	//-------------------
	public FloatValidator(float aMin, float aMax)
	{
		theMax = aMax;
		theMin = aMin;
	}

	public FloatValidator(IUPSCommunicator aDT, ObjectId aObjectId)
	{
		theObjectId = aObjectId;
		theDT = aDT;
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator#validateValue(java.lang.Object)
	*/
	public boolean validateValue(Object aValue)
	{

		boolean returnValue = true;

		if (aValue != null && aValue instanceof Float)
		{
			determineMinMax();
			float theValue = ((Float) aValue).floatValue();
			// Both bounds are inclusive, so a value equal to the minimum or the maximum passes.
			if ((theValue < theMin) || (theValue > theMax))
			{
				returnValue = false;
				// Rejected values are traced before false is returned.
				DEBUG.Trace("FloatValidator - discarding " + Float.toString(theValue));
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
				// Any exception, including a ClassCastException when the result is not an Integer
				// array, counts as no range, and the query is tried again on the next call.
				theRange = (Integer[]) theDT.queryRange(theObjectId.toString());
			}
			catch (Exception e)
			{
				theRange = null;
			}
			// Only a two-element result sets the bounds, with index 0 as the minimum and index 1
			// as the maximum. Once set they are fixed for the life of this validator.
			if (theRange != null && theRange.length == 2)
			{
				theMin = theRange[0].floatValue();
				theMax = theRange[1].floatValue();
				theRangeSuccessfullyQuerriedFlag = true;
			}
		}
	}

}
