package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

//---------------------------------------------------------------------------
/**
 * TimeConverter is an <code>IConverter</code> implementation for converting a
 * value of the <code>java.lang.Integer</code> type between the time units used
 * by the device and the time units used within this component.
 */
public class TimeConverter extends BaseConverter implements IConverter
{
  /**
   * Time unit specifier indicating that the time units are expressed in
   * seconds.
   */
  public final static int kSeconds = 0;

  /**
   * Time unit specifier indicating that the time units are expressed in
   * minutes.
   */
  public final static int kMinutes = 1;

  /**
   * Time unit specifier indicating that the time units are expressed in hours.
   */
  public final static int kHours = 2;

  /**
   * This table contains the conversion value as needed to convert from a
   * seconds based value to an equivalent time base value.
   */
  private final static int[] kConvertFactor = { 1, 60, 3600 };

  /**
   * The time units as expressed by the program or component as passed during
   * construction time.
   */
  private int theCompUnit = 0;

  /**
   * The time units as expressed by the device as specified during construction
   * time.
   */
  private int theDevUnit = kMinutes;

  //-------------------------------------------------------------------------
  /**
   * Constructor.
   *
   * @param pCompUnit
   *          The time units as expressed by the component. To deterimine the
   *          appropriate values to use as translated to and from those values
   *          supported by the device, their unit indicator specifiers
   *          <tt>kSeconds</tt>, <tt>kMinutes</tt>, and <tt>kHours</tt> are
   *          used.
   * @param pDevUnit
   *          The time units as expressed by the device.
   */
  public TimeConverter(int pCompUnit, int pDevUnit)
  {
    // Both units index kConvertFactor, so they must be kSeconds, kMinutes or kHours; any other
    // value throws ArrayIndexOutOfBoundsException at conversion time, not here.
    theCompUnit = pCompUnit;
    theDevUnit = pDevUnit;
  } //-- end of constructor: TimeConverter(int, int)

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToComponentFormat(java.lang.Object)
   */
  @Override
  public Object convertToComponentFormat(Object pObject)
    throws InvalidValueException
  {
    // Only Integer is accepted; a Long or a String of digits throws InvalidValueException.
    if ((pObject == null) || (!(pObject instanceof Integer)))
      throw new InvalidValueException();

    int mValue = ((Integer) pObject).intValue();
    // The value passes through seconds. Device minutes 5 to component seconds is 5 * 60 / 1 = 300;
    // seconds 90 to minutes is 90 / 60 = 1, as integer division truncates toward zero.
    int mValueInSeconds = mValue * kConvertFactor[theDevUnit];

    return Integer.valueOf(mValueInSeconds / kConvertFactor[theCompUnit]);
  } //-- end of method convertToComponentFormat(Object)

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToDeviceFormat(java.lang.Object)
   */
  @Override
  public Object convertToDeviceFormat(Object pObject)
    throws InvalidValueException
  {
    if ((pObject == null) || (!(pObject instanceof Integer)))
      throw new InvalidValueException();

    int mValue = ((Integer) pObject).intValue();
    // Hours 2 to minutes is 2 * 3600 / 60 = 120. The int product wraps above 596523 hours, since
    // 596524 * 3600 exceeds Integer.MAX_VALUE.
    int mValueInSeconds = mValue * kConvertFactor[theCompUnit];

    return Integer.valueOf(mValueInSeconds / kConvertFactor[theDevUnit]);
  } //-- end of method convertToDeviceFormat(Object)
} //-- end of class TimeConverter
