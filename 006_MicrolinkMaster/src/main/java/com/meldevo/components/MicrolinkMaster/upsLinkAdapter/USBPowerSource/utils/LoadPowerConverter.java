/*
 * Turns a device load reading into a percentage of the unit's rating on GET. The rating is taken
 * from the digits of the model value queried through the communicator. When those digits are 3000,
 * the rating comes instead from a table keyed by the queried output voltage. If any query or step
 * fails, or no rating digits are found, the unscaled reading is returned. SET only truncates the
 * Float to an Integer.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;

import java.util.Hashtable;

public class LoadPowerConverter extends BaseConverter implements IConverter
{
	//-------------------
	// MEMBER DATA
	//-------------------
	private static final Integer theExponent = new Integer(0);

	/**
	 * Used for two device queries on every GET: the model and then the output voltage.
	 */
	private IUPSCommunicator theDeviceTranslator;

	private ObjectId theModelOid;

	private ObjectId theOutputVoltageOid;

	/**
	 * Replacement ratings keyed by the output voltage as a string. They are used only when the
	 * model digits equal 3000, and an unlisted voltage keeps 3000.
	 */
	private Hashtable the3000VARatingTable = new Hashtable();

	//-------------------
	// METHODS
	//-------------------
	public LoadPowerConverter(IUPSCommunicator aDeviceTranslator, ObjectId aModelOid, ObjectId aOutputVoltageOid)
	{
		theModelOid = aModelOid;
		theOutputVoltageOid = aOutputVoltageOid;
		theDeviceTranslator = aDeviceTranslator;
		the3000VARatingTable = new Hashtable();
		the3000VARatingTable.put(Integer.valueOf(100).toString(), new Float(2.2F * 1000.0F));
		the3000VARatingTable.put(Integer.valueOf(110).toString(), new Float(2.4F * 1000.0F));
		the3000VARatingTable.put(Integer.valueOf(120).toString(), new Float(2.65F * 1000.0F));
		the3000VARatingTable.put(Integer.valueOf(127).toString(), new Float(2.8F * 1000.0F));
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToComponentFormat(java.lang.Object)
	*/
	public Object convertToComponentFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		if (null != aValue && aValue instanceof Integer)
		{
			Double factor = Math.pow(10, theExponent.doubleValue());
			// The exponent is 0, so the factor is 1 and the raw reading becomes the Float as it
			// is.
			returnValue = new Float(((Integer) aValue).floatValue() * factor.floatValue());
			Float theVA = null;
			try
			{

				// If the query returns null, toString throws, and the catch below returns the
				// unscaled reading.
				String theRatingString = theDeviceTranslator.queryDevice(theModelOid.toString()).toString();

				Integer theRating = new Integer(parseAlphaNumericToNumeric(theRatingString));

				// String.valueOf turns a null into the string "null", which matches no table key.
				String theKey = String.valueOf(theDeviceTranslator.queryDevice(theOutputVoltageOid.toString()));

				// A rating of 0, meaning no digits in the model, skips the scaling and keeps the
				// unscaled reading.
				if (theRating.intValue() > 0)
				{
					if (theRating.intValue() == 3000)
					{
						// Example: model digits 3000 with output voltage 120 give a rating of
						// 2650, so a reading of 1325 becomes 50.0.
						theVA = (Float) the3000VARatingTable.get(theKey);
						if (theVA != null)
						{
							theRating = new Integer(theVA.intValue());
						}
					}

					// Load as a percentage of the rating. With a rating of 1500, a reading of 750
					// gives 750 / 1500 * 100 = 50.0.
					returnValue = new Float(((Float) returnValue).floatValue() / theRating.floatValue() * 100f);
				}
			}
			catch (Exception e)
			{
				// don't bother with the exception propagation, return the unscaled value.
				e.printStackTrace();
			}
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

	/*
	* (non-Javadoc)
	*
	* @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToDeviceFormat(java.lang.Object)
	*/
	public Object convertToDeviceFormat(Object aValue) throws InvalidValueException
	{
		Object returnValue = null;

		if (null != aValue && aValue instanceof Float)
		{
			Double factor = Math.pow(10, theExponent.doubleValue() * -1);
			// The Float is truncated toward zero and the factor is 1, so 49.9 becomes 49.
			returnValue = new Integer(((Float) aValue).intValue() * factor.intValue());
		}
		else
		{
			throw new InvalidValueException();
		}

		return returnValue;
	}

	/**
	 * Joins every digit of the string in order and parses the result, so "AB1500C2" gives 15002
	 * and not 1500.
	 */
	public int parseAlphaNumericToNumeric(String aValue)
	{

		// Returned unchanged for null input, for input with no digits, or for digit runs too large
		// for an int.
		int returnValue = 0;
		StringBuffer theStringBuffer = new StringBuffer();

		if (aValue != null)
		{
			int theLength = aValue.length();
			char theCharacter;
			for (int i = 0; i < theLength; i++)
			{
				theCharacter = aValue.charAt(i);
				if (Character.isDigit(theCharacter))
				{
					theStringBuffer.append(theCharacter);
				}
			}
			try
			{
				// No digits leaves the buffer empty, and too many digits overflow an int. Either
				// case throws here, is swallowed, and leaves 0.
				returnValue = Integer.valueOf(theStringBuffer.toString()).intValue();
			}
			catch (Exception e)
			{
				// we will return 0 in this case.
			}
		}
		return returnValue;

	}
}
