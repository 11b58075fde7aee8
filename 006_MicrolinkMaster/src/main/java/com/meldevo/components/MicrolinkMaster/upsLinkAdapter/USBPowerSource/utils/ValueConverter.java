package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

//---------------------------------------------------------------------------
/**
 * This class provides collectively the IConverter interface methods
 * convertToDeviceFormat(...) and convertToComponentFormat(...). This allows any
 * class and/or caller to perform an equivalence mapping between data objects in
 * component format and data object values as found in device format, and vice
 * versa.
 */
public class ValueConverter extends BaseConverter implements IConverter
{
  /**
   * Array of <code>java.lang.Object</code> values which are expressed in
   * component format.
   */
  private Object[] theComponentValuesArray = null;

  /**
   * Array of <code>java.lang.Object</code> values which are expressed in device
   * format.
   */
  private Object[] theDeviceValuesArray = null;

  //-------------------------------------------------------------------------
  /**
   * Controlling constructor which initializes this class with an equivalence
   * map (provided collectively through the parameters).
   *
   * @param pComponentValuesArray
   *          array of <code>java.lang.Object</code> values which are expressed
   *          in component format.
   *
   * @param pDeviceValuesArray
   *          array of <code>java.lang.Object</code> values which are expressed
   *          in device format.
   */
  public ValueConverter(
    Object[] pComponentValuesArray,
    Object[] pDeviceValuesArray)
  {
    // Both arrays are kept by reference and paired by index; entries past the shorter array's
    // length are never used.
    theComponentValuesArray = pComponentValuesArray;
    theDeviceValuesArray = pDeviceValuesArray;
  } //--- end of constructor: ValueConverter(Object[], Object[])

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToDeviceFormat(java.lang.Object)
   */
  @Override
  public Object convertToDeviceFormat(Object pObject)
    throws InvalidValueException
  {
    // pObject must not be null, since equals is called on it. With duplicate component values, the
    // first index wins.
    for (int i = 0;
      (i < theComponentValuesArray.length) && (i < theDeviceValuesArray.length);
      i++)
    {
      // With component {"L","M"} and device {1,2}, "M" gives 2 and "X" throws
      // InvalidValueException. equals is type-sensitive, so Long 1 does not match Integer 1.
      if (pObject.equals(theComponentValuesArray[i]))
        return theDeviceValuesArray[i];
    } //--- end of for() pass through equivalence map entries

    // Indicate to caller that the supplied Object value is out of any map found
    throw new InvalidValueException();
  } //--- end of method convertToDeviceFormat(Object)

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToComponentFormat(java.lang.Object)
   */
  @Override
  public Object convertToComponentFormat(Object pObject)
    throws InvalidValueException
  {
    for (int i = 0;
      (i < theComponentValuesArray.length) && (i < theDeviceValuesArray.length);
      i++)
    {
      // With duplicate device values, the first index wins.
      if (pObject.equals(theDeviceValuesArray[i]))
        return theComponentValuesArray[i];
    } //--- end of for() pass through equivalence map entries

    // Indicate to caller that the supplied Object value is out of any map found
    throw new InvalidValueException();
  } //--- end of method convertToComponentFormat(Object)
} //--- end of class ValueConverter
