package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValueValidator;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;

//--------------------------------------------------------------------------
/**
 * Base class for implementing a utility <code>IValueValidator</code> and/or
 * <code>IConverter</code> class to manage an array of <code>Integer</code> 'map'
 * values which is dynamically constructed at time of use to indicate its range.
 * this class provides collectively the IConverter interface methods
 * convertToDeviceFormat(...) and convertToComponentFormat(...). This allows any
 * class and/or caller to perform an equivalence mapping between data objects in
 * component format and data object values as found in device format, and vice
 * versa.
 * <p/>
 * The additional method overload in this class allows for the ability to
 * perform final customized allowed values array validation by the implementing
 * subclass method. This is achieved them overloading the
 * {@link #convertAllowedFormat} method which is called when appropriate by the
 * {@link #getAllowedValues} and {@link #validateValue} methods.
 */
public class ValueValidatorConverter
  implements IValueValidator, IConverter
{
  /**
   * The array of allowed values which is associated with this class who's
   * contents are returned by the contextual call to
   * <code>IValueValidator.getAllowedValues()</code>. These values are expressed
   * in the component (m11) format.
   */
  private Object[] theValuesArray_m11 = null;

  /**
   * The array of values matching the allowed values by index. These values
   * are expressed in the device format.
   */
  private Object[] theValuesArray_dev = null;

  /**
   * This is the reference to the controlling communicator which exposes the
   * <code>IUPSCommunicator</code> interface.
   */
  private IUPSCommunicator theDT = null;

  /**
   * This is the reference to the OID of the controlling data object as
   * contained within theDT object reference.
   */
  private ObjectId theOID = null;

  /**
   * This member contains the step value to use when generating the list of
   * valid values to be returned in the {@link #getAllowedValues} method.
   */
  private int theValueStep = 1;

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
  public ValueValidatorConverter(
    Object[] pComponentValuesArray,
    Object[] pDeviceValuesArray)
  {
    // With this constructor theDT is null, so initValuesMap never rebuilds the map. A null
    // component array here clears both arrays on the first call and leaves them null; validation
    // then fails and conversions throw.
    setValuesMap(pComponentValuesArray, pDeviceValuesArray);
  } //--- end of constructor: ValueValidatorConverter(Object[], Object[])

  //-------------------------------------------------------------------------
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
  public ValueValidatorConverter(IUPSCommunicator theDT, ObjectId theOID)
  {
    // No map is built here; it is built from the device range on first use.
    this.theDT = theDT;
    this.theOID = theOID;
  }

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValueValidator#getAllowedValues()
   */
  @Override
  public Object[] getAllowedValues()
  {
    // Build the values map on first use
    if (theValuesArray_m11 == null)
      initValuesMap();

    // May return null when the range cannot be read. A failed build leaves the array null, so it
    // is retried on every call.
    return theValuesArray_m11;
  } //--- end of method getAllowedValues()

  //-------------------------------------------------------------------------
  // IValueValidator method
  //
  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValueValidator#validateValue(java.lang.Object)
   */
  @Override
  public boolean validateValue(Object pObject)
  {
    boolean valid = false;

    if (pObject != null)
    {
      // Build the values map on first use
      if(theValuesArray_m11 == null)
        initValuesMap();
      
      // After a failed build this returns false instead of throwing.
      if (theValuesArray_m11 != null)
      {
        for (int i = 0; !valid && i < theValuesArray_m11.length; i++)
        {
          // Map entries must not be null, since equals is called on each one.
          if (theValuesArray_m11[i].equals(pObject))
            valid = true;
        }
      }
    }

    return valid;
  } //--- end of method validateValue(Object)

  //-------------------------------------------------------------------------
  // IConverter methods
  //
  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToDeviceFormat(java.lang.Object)
   */
  @Override
  public Object convertToDeviceFormat(Object pObject)
    throws InvalidValueException
  {
    Object mConvObject = null;

    if (pObject == null)
      throw new InvalidValueException();

    // Build the values map on first use
    if (theValuesArray_m11 == null)
      initValuesMap();
    
    // A failed build surfaces as InvalidValueException, the same as an unmapped value.
    if (theValuesArray_m11 == null)
      throw new InvalidValueException();

    // Pairs by index, bounded by the shorter array; with duplicate values, the first match wins.
    for (int i = 0;
      (i < theValuesArray_m11.length) && (i < theValuesArray_dev.length);
      i++)
    {
      if (pObject.equals(theValuesArray_m11[i]))
      {
        mConvObject = theValuesArray_dev[i];
        break;
      }
    } // pass through equivalence map entries

    // A matched entry that is itself null cannot be told apart from no match, and also throws.
    if (mConvObject == null)
      throw new InvalidValueException();

    return mConvObject;
  } //--- end of method convertToDeviceFormat(Object)

  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter#convertToComponentFormat(java.lang.Object)
   */
  @Override
  public Object convertToComponentFormat(Object pObject)
    throws InvalidValueException
  {
    Object mConvObject = null;

    if (pObject == null)
      throw new InvalidValueException();

    // Build the values map on first use
    if (theValuesArray_m11 == null)
      initValuesMap();
    
    if (theValuesArray_m11 == null)
      throw new InvalidValueException();

    for (int i = 0;
      (i < theValuesArray_m11.length) && (i < theValuesArray_dev.length);
      i++)
    {
      // With duplicate device values, the first index wins.
      if (pObject.equals(theValuesArray_dev[i]))
      {
        mConvObject = theValuesArray_m11[i];
        break;
      }
    } // pass through equivalence map entries

    if (mConvObject == null)
      throw new InvalidValueException();
    
    return mConvObject;
  } //--- end of method convertToComponentFormat(Object)

  //-------------------------------------------------------------------------
  // Local methods - Overridden in implementing subclasses
  //
  /**
   * Override this method if the value of theStepValue needs to be adjusted
   * based upon some other data property derived from theMinValue and theMaxValue.
   */
  protected void updateStepValue(int theMinValue, int theMaxValue) { }
  
  /**
   * Builds the internal values 'map' from the range reported for the OID,
   * when the map is needed by the validator and converter calls.
   */
  protected void initValuesMap()
  {
    // Cleared first, so a failed query leaves both arrays null rather than stale.
    theValuesArray_m11 = null;
    theValuesArray_dev = null;

    if ((theDT != null) && (theOID != null))
    {
      try
      {
        // queryRange must return an Integer[] of [low, high]. A different length leaves the map
        // empty; any other array type fails the cast, which is caught below.
        Integer[] mValueList =
          (Integer[]) theDT.queryRange(theOID.toString());

        if ((mValueList != null) && (mValueList.length == 2))
        {
          int mRangeHighValue = mValueList[1].intValue();
          int mRangeLowValue = mValueList[0].intValue();
          
          // Allow the subclass to adjust the step value based on the OID min & max
          updateStepValue(mRangeLowValue, mRangeHighValue);
          
          // updateStepValue runs first because this call reads the step value.
          updateAllowedValues(mRangeLowValue, mRangeHighValue);
        }
      }
      catch(Exception e)
      {
        // Leave the values map empty
      }
    }
  } //--- end of method initValuesMap()
  
  protected void updateAllowedValues(int theMinValue, int theMaxValue)
  {
    // With min 10, max 20 and step 5 the values are 10, 15, 20; with step -5 they are 20, 15, 10.
    int mStepValue = getStepValue();

    int mValue = theMinValue;
    // A negative step starts from the max and counts down.
    if (mStepValue < 0)
      mValue = theMaxValue;
      
    int mValueStep = mStepValue;
    if (mValueStep < 0)
      mValueStep = -mValueStep;
    
    // A span that is not a multiple of the step stops short of the far end: min 0, max 7, step 3
    // gives 0, 3, 6, but step -3 gives 7, 4, 1. A step of 0 throws ArithmeticException. Max below
    // min gives a negative length and NegativeArraySizeException; both are caught in
    // initValuesMap.
    int mLength = (theMaxValue - theMinValue) / mValueStep + 1;

    Integer[] mIntArray = new Integer[mLength];

    for (int i = 0; i < mIntArray.length; i++)
    {
      mIntArray[i] = mValue;
      mValue += mStepValue;
    } // end construct loop

    // The generated Integer array is the device side. A null return from convertAllowedFormat
    // leaves the map unset.
    setValuesMap(convertAllowedFormat(mIntArray), mIntArray);
  }

  protected void setValuesMap(Object[] pComponentValuesArray, Object[] pDeviceValuesArray)
  {
    theValuesArray_m11 = pComponentValuesArray;
    theValuesArray_dev = pDeviceValuesArray;
  }

  /**
   * A change after the map is built has no effect until the map is rebuilt.
   */
  protected void setStepValue(int pStepValue)
  {
    theValueStep = pStepValue;
  } //--- end of method setStepValue(int)

  protected int getStepValue()
  {
    return theValueStep;
  } //--- end of method getStepValue()

  /**
   * Override this method to perform any conversion of the supplied array of
   * allowed values for this data model value as passed by this class. The
   * converted values as returned by this method are those which are used when
   * processing calls to interface <code>IValueValidator</code> and
   * <code>IValidator</code> methods. The default implementation of this method
   * simply returns the values array as supplied to it. The returned value from
   * this method is then passed to the {@link #setValuesMap} method immediately
   * upon it's return.
   */
  protected Object[] convertAllowedFormat(Object[] pValuesArray)
  {
    // The default returns the same array, so both sides of the map are one object and conversion
    // returns the value it was given.
    return pValuesArray;
  } //--- end of method convertAllowedFormat(Object[])
} //--- end of class ValueValidatorConverter
