/*
 * Accepts only a String split by dots into exactly the configured number of segments, where
 * DataObjectUtils.isAlphaNumericString accepts every segment. The loop checks the text before each
 * dot, and the text after the last dot is checked as the final segment. A null value, a non-String
 * or a rejected segment gives false.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.DataObjectUtils;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator;

public class FWRevValidator extends BaseValidator implements IValidator
{
	//-------------------
	// MEMBER DATA
	//-------------------

	private int theNumberOfSegments = 0;

	//-------------------
	// METHODS
	//-------------------
	public FWRevValidator(int aNumberOfSegments)
	{
		// The exact segment count required; any other count fails validation.
		theNumberOfSegments = aNumberOfSegments;
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator#validateValue(java.lang.Object)
	*/
	public boolean validateValue(Object aValue)
	{

		boolean returnValue = true;

		if (aValue != null && aValue instanceof String)
		{
			String theString = (String) aValue;
			int theSegmentCounter = 0;
			int theSegmentStart = 0;
			int theSegmentEnd = 0;
			// With no dot the loop is skipped, and the whole string is treated as the only
			// segment.
			theSegmentEnd = theString.indexOf('.');
			while (theSegmentEnd != -1 && returnValue)
			{
				String theSegment = theString.substring(theSegmentStart, theSegmentEnd);
				if (DataObjectUtils.isAlphaNumericString(theSegment))
				{
					theSegmentCounter++;
					theSegmentStart = theSegmentEnd + 1;
					// Move past this dot and look for the next one.
					theSegmentEnd = theString.indexOf('.', theSegmentStart + 1);
				}
				else
				{
					returnValue = false; // not all segements are alpha numeric
				}
			}
			// The tail after the last dot is counted too. Example with count 3: for "1.2.3" the
			// loop counts 2 and the tail makes 3, so it passes if each segment is accepted, while
			// a count of 2 would fail.
			if (returnValue)
			{
				String theSegment = theString.substring(theSegmentStart);
				if (DataObjectUtils.isAlphaNumericString(theSegment))
				{
					theSegmentCounter++;
					if (theSegmentCounter != theNumberOfSegments)
					{
						returnValue = false;
					}
				}
				else
				{
					returnValue = false; // not all segements are alpha numeric
				}
			}
		}
		else
		{
			// A null value or a non-String always fails.
			returnValue = false;
		}

		return returnValue;

	}

}
