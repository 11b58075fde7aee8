package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.DataObjectUtils;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator;

//---------------------------------------------------------------------------
/**
 * StringValidator is an <code>IValidator</code> implementation for validating
 * the value of a <code>String</code> object whose reference matches the
 * validation rules as defined by the bitmap specified during class
 * construction.
 */
public class StringValidator extends BaseValidator implements IValidator
{
  /**
   * Indicates that the referenced object String must have it's length tested.
   * After this method is called, the referenced object is tested against the
   * specified maximum and minimum lengths for validity.
   */
  public final static int kLength = 1 << 0;

  /**
   * Indicates that the matching and equality tests are case insensitive.
   */
  public final static int kIgnoreCase = 1 << 1;

  /**
   * Indicates that the referenced object String must have it's value tested for
   * equality with the specified test value string. If the <tt>kIgnoreCase</tt>
   * bitmask value is set, then the equality test is performed without
   * consideration to the string case.
   *
   */

  public final static int kEquals = 1 << 2;

  /**
   * Indicates that the referenced object String must have it's value tested for
   * starting characters matching those as specified within the test value
   * string. If the <tt>kIgnoreCase</tt> bitmask value is set, then the match
   * test is performed without consideration to the string case.
   */
  public final static int kStartsWith = 1 << 3;

  /**
   * Indicates that the referenced object String must have it's value tested for
   * containing the test value string. If the <tt>kIgnoreCase</tt> bitmask value
   * is set, then the contains test is performed without consideration to the
   * string case.
   */
  public final static int kContains = 1 << 4;

  /**
   * Indicates that the referenced object String must have it's value tested for
   * ending characters matching those as specified within the test value string.
   * If the <tt>kIgnoreCase</tt> bitmask value is set, then the match test is
   * performed without consideration to the string case.
   */
  public final static int kEndsWith = 1 << 5;

  /**
   * Indicates that the referenced object must consist of only alpha characters.
   */
  public final static int kIsAlpha = 1 << 6;

  /**
   * Indicates that the referenced object must have it's value tested for
   * consisting of hex characters specified by 0x-0f.
   */
  public final static int kIsHex = 1 << 7;

  /**
   * Indicates that the referenced object must consist of only numeric
   * characters.
   */
  public final static int kIsNumeric = 1 << 8;

  /**
   * Indicates that the referenced object must consist of only cardinal alpha
   * and numeric characters.
   */
  public final static int kIsAlphaNumeric = 1 << 9;

  /**
   * Indicates that the referenced object must consist of only decimal
   * characters.
   */
  public final static int kIsDecimal = 1 << 10;

  /**
   * Mask value comprised of all of the compare options which can be specified
   * at construction time. Note that this mask value is for internal use only to *
   * mask off the requested bits from the mask value as specified during
   * construction time.
   */
  private final static int kCompTest =
    kEquals | kStartsWith | kContains | kEndsWith;

  /**
   * Mask value comprised of all of the class restriction options which can be
   * specified at construction time. Note that this mask value is for internal
   * use only to mask off the requested bits from the mask value as specified
   * during construction time.
   */
  private final static int kClassTest =
    kIsAlpha | kIsHex | kIsNumeric | kIsAlphaNumeric | kIsDecimal;

  /**
   * Mask value as passed during construction time.
   */
  private int theOptMask = 0;

  /**
   * Maximum length of the String.
   */
  private int theMaxLength = 0;

  /**
   * Minimum length of the String.
   */
  private int theMinLength = 0;

  /**
   * Test string as passed during construction time.
   */
  private String theTestValue = null;

  //-------------------------------------------------------------------------
  /**
   * Constructor.
   *
   * @param pOptMask
   *          Bitmap value of the test options as defined by the 'k' prefixed
   *          option constants in this class.
   * @param pMaxLength
   *          Maximum length value to test against when validating and the
   *          {@link #kLength} restriction has been specified.
   * @param pMinLength
   *          Minimum length value to test against when validating and the
   *          {@link #kLength} restriction has been specified.
   * @param pTestValue
   *          Test string as used by the test options specified in the pOptMask
   *          bitmask value.
   */
  public StringValidator(
    int pOptMask,
    int pMaxLength,
    int pMinLength,
    String pTestValue)
  {
    // Values are stored as given, with no check that min <= max; with kLength set and min greater
    // than max, every string fails.
    theOptMask = pOptMask;
    theMaxLength = pMaxLength;
    theMinLength = pMinLength;
    // Must not be null when kStartsWith, kEndsWith, kContains or kIgnoreCase with a comparison
    // flag is used, since methods are called on it.
    theTestValue = pTestValue;
  } //-- end of constructor: StringValidator(...)

  //-------------------------------------------------------------------------
  /**
   * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IValidator#validateValue(java.lang.Object)
   */
  @Override
  public boolean validateValue(Object pObject)
  {
    //---------------------------------------------------------------------
    // Do not validate null or non-String instances

    if ((pObject == null) || (!(pObject instanceof String)))
      return false;

    //---------------------------------------------------------------------
    // Pass the null object validator test, cast to a String

    String mTestString = (String) pObject;

    //---------------------------------------------------------------------
    // Test the length of the referenced String against the max/min values

    if ((theOptMask & kLength) != 0)
    {
      // Both bounds are inclusive: with min 1 and max 8, lengths 1 and 8 pass, 0 and 9 fail. The
      // default max of 0 rejects every non-empty string.
      if ((mTestString.length() < theMinLength)
        || (mTestString.length() > theMaxLength))
        return false;
    }

    //---------------------------------------------------------------------
    // Test for the equality of the referenced String with the test value string
    // noting any flags as set in the bitmap. If any of the series tests fail,
    // then this method is exited, returning a value of false

    if ((theOptMask & kCompTest) != 0)
    {
      // kIgnoreCase is not part of kCompTest, so setting it without a comparison flag changes
      // nothing.
      String mTestObjectValue;
      String mTestValue;

      // Both sides are lowered, so with kEquals and kIgnoreCase a value "ABC" matches a test value
      // "abc".
      if ((theOptMask & kIgnoreCase) != 0)
      {
        mTestObjectValue = mTestString.toLowerCase();
        mTestValue = theTestValue.toLowerCase();
      }
      else
      {
        mTestObjectValue = mTestString;
        mTestValue = theTestValue;
      }

      // The comparison flags combine with AND: with kStartsWith and kEndsWith and test value "a",
      // "aba" passes and "ab" fails.
      if (((theOptMask & kEquals) != 0)
        && (!(mTestObjectValue.equals(mTestValue))))
        return false;

      if (((theOptMask & kStartsWith) != 0)
        && (!(mTestObjectValue.startsWith(mTestValue))))
        return false;

      if (((theOptMask & kEndsWith) != 0)
        && (!(mTestObjectValue.endsWith(mTestValue))))
        return false;

      // Order of these checks only affects which one rejects first; the result is the same, since
      // all set flags must pass.
      if (((theOptMask & kContains) != 0)
        && (mTestObjectValue.indexOf(mTestValue) == -1))
        return false;
    } //-- end of masked test: if((theOptMask & kCompTest) != 0)

    //---------------------------------------------------------------------
    // Test the referenced object against the defined classifications.
    // If any of the series tests fail, then this method is exited,
    // returning a value of false

    if ((theOptMask & kClassTest) != 0)
    {
      // Class tests always use the original string, never the lowered copy, so kIgnoreCase has no
      // effect on them.
      if (((theOptMask & kIsAlpha) != 0)
        && (!(DataObjectUtils.isAlphaString(mTestString))))
        return false;

      // Several class flags combine with AND, so kIsAlpha with kIsNumeric only passes strings
      // accepted by both helper checks.
      if (((theOptMask & kIsNumeric) != 0)
        && (!(DataObjectUtils.isNumericString(mTestString))))
        return false;

      if (((theOptMask & kIsAlphaNumeric) != 0)
        && (!(DataObjectUtils.isAlphaNumericString(mTestString))))
        return false;

      if (((theOptMask & kIsHex) != 0)
        && (!(DataObjectUtils.isHexString(mTestString))))
        return false;

      if (((theOptMask & kIsDecimal) != 0)
        && (!(DataObjectUtils.isDecimalString(mTestString))))
        return false;
    } //-- end of masked test: if((theOptMask & kClassTest) != 0)

    //---------------------------------------------------------------------
    // If this point is reached, then it is safe to exit this method with
    // a true validation result (all series tests have passed)

    return true;
  } //-- end of method validateValue(Object)
} //-- end of class StringValidator
