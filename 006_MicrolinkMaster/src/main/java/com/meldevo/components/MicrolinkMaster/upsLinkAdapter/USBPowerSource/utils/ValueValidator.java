package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValueValidator;

//---------------------------------------------------------------------------
/**
 * This class implements the IValueValidator interface which contains methods
 * for obtaining the list of allowed values for a data object, and also the a
 * method for performing validation on a value to determine if it is in that
 * list.
 */
public class ValueValidator extends BaseValidator implements IValueValidator
{
  /**
   * The array of allowed values which is associated with this class who's
   * contents are returned by the contextual call to
   * <code>IValueValidator.getAllowedValues()</code>.
   */
  private Object[] theValuesArray = null;

  //-------------------------------------------------------------------------
  /**
   * Constructor.
   *
   * @param pValuesArray
   *          the array of allowed values which is associated with this class
   *          who's contents are returned by the contextual call to
   *          {@link #getAllowedValues}, and against which the methods in this
   *          class perform data verification operations.
   */
  public ValueValidator(Object[] pValuesArray)
  {
    // Kept by reference. getAllowedValues hands out the same array, so changes made through it
    // alter validation.
    theValuesArray = pValuesArray;
  } //--- end of constructor: ValueValidator(Object[])

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValueValidator#getAllowedValues()
   */
  @Override
  public Object[] getAllowedValues()
  {
    return theValuesArray;
  } //--- end of method getAllowedValues()

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValueValidator#validateValue(java.lang.Object)
   */
  @Override
  public boolean validateValue(Object pObject)
  {
    if (pObject == null)
      return false;

    // The array must be non-null with no null entries, since equals is called on each one.
    for (int i = 0; i < theValuesArray.length; i++)
    {
      // equals is type-sensitive: Integer 1 does not match Long 1 or "1".
      if (theValuesArray[i].equals(pObject))
        return true;
    }

    return false;
  } //--- end of method validateValue(Object)
} //--- end of class ValueValidator
