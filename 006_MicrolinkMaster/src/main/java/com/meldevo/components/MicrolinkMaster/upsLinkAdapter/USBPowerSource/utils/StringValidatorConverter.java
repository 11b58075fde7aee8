package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

//--------------------------------------------------------------------------
/**
 * Converter/validator which works with the <code>ValueValidatorConverter</code>
 * base class to convert a set of allowed values of the form
 * <code>java.lang.String</code> to the equivalent array values of the form
 * <code>java.lang.Integer</code>
 */
public class StringValidatorConverter extends ValueValidatorConverter
{
  /**
   * Constructor.
   *
   * @param theDT
   *          the controlling communicator which exposes the
   *          <code>IUPSCommunicator</code> interface.
   *
   * @param theOID
   *          the OID of the controlling data object as contained within theDT
   *          object referenced here.
   */
  public StringValidatorConverter(IUPSCommunicator theDT, ObjectId theOID)
  {
    super(theDT, theOID);
  }

  /**
   * Constructor.
   *
   * @param theDT
   *          the controlling communicator which exposes the
   *          <code>IUPSCommunicator</code> interface.
   *
   * @param theOID
   *          the OID of the controlling data object as contained within theDT
   *          object referenced here.
   *
   * @param theStepValue
   *          the step value to use when generating the list of valid values to
   *          be returned in the {@link #getAllowedValues} method.
   */
  public StringValidatorConverter(
    IUPSCommunicator theDT,
    ObjectId theOID,
    int theStepValue)
  {
    // The map is built on first use, so a step set here is in effect when the range is expanded. A
    // step of 0 makes that expansion divide by zero; the exception is swallowed in initValuesMap
    // and the allowed values stay null.
    super(theDT, theOID);

    setStepValue(theStepValue);
  }

  //-------------------------------------------------------------------------
  // ValueValidatorConverter method
  //
  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.ValueValidatorConverter#convertAllowedFormat(Object[])
   */
  @Override
  protected Object[] convertAllowedFormat(Object[] theValues)
  {
    // Each device value becomes its toString text, pairing by index: Integer 5 becomes "5". A null
    // input returns null and leaves the map unset.
    String[] mNewAllowedValues = null;

    if (theValues != null)
    {
      mNewAllowedValues = new String[theValues.length];
      for (int i = 0; i < mNewAllowedValues.length; i++)
        mNewAllowedValues[i] = theValues[i].toString();
    }

    return mNewAllowedValues;
  }
}
