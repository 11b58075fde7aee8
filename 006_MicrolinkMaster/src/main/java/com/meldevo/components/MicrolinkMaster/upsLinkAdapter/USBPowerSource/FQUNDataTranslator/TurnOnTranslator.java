package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read/write the initial turn on delay as an enumerated value.
 * 
 *         The allowed values are fixed lists chosen by the maximum of the range.
 * 
 */
public class TurnOnTranslator extends EnumTranslator
{
   private static final Logger theLogger = LogManager.getLogger(TurnOnTranslator.class);

   /**
    * Returned as the turn on delay when a Back-UPS gives no reading. It is also used as the lower
    * bound of that fallback range.
    */
   private int                 minHardCodedValue = 0;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    * @param minValue value returned for a Back-UPS when the UPS returns nothing.
    */
   public TurnOnTranslator(String usbTokenName, String uLTokenName, int minValue)
   {
      super(usbTokenName, uLTokenName);
      
      theLogger.traceEntry(uLTokenName);

      minHardCodedValue = minValue;
   }

   /**
    * Function to read an enumerated value USB IUsbUps Data object from ups and translate to IMicroLinkDataType object.
    * @param ups reference to USB IUsbUps.
    * @return an IMicroLinkDataType. null if Translation and read isn't successful unexpected exceptions
    * @throws DeviceClosedException device closed.
    * @throws UnsupportedUsageException Exception if usage is unsupported
    */
   @Override
   public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException
   {
      IMicroLinkDataType retVal = super.readData(ups);

      // The fallback applies only to a Back-UPS. Any other unit that returns nothing still gets
      // null.
      if ((null == retVal) && TranslatorUtils.isBackUPS())
      {
         theLogger.debug("UPS returned null so returning value of {}", Integer.valueOf(minHardCodedValue));

         // The maximum is forced to 0 so that defineAllowedValues picks the single-value list.
         // This must be set before that call because it branches on element 1.
         theMinMaxArr = new Integer[]
         { Integer.valueOf(minHardCodedValue), Integer.valueOf(0) };

         if (!isAllowedValuesDefined)
         {
            defineAllowedValues();
         }

         try
         {
            String val = Integer.toString(minHardCodedValue);

            MicroLinkEnum mled = new MicroLinkEnum(theSize);
            // The enum range runs from minHardCodedValue to 0, matching theMinMaxArr above.
            mled.addEnumRangeInfo(val, "0", "EnumTranslator for " + theUSBUsage);
            mled.setEnumFromDecimalString(val);
            retVal = mled;
         }
         catch (Exception e)
         {
            // retVal was null on entry to this branch, so a failure here still returns null.
            theLogger.error("Problem creating microlink datatype, returning null: " + e);
         }
      }
      return retVal;
   }

   /**
   * Define the allowed values for this enum and set them on the PCBE outlet group.
   */
   @SuppressWarnings("unchecked")
   @Override
   protected void defineAllowedValues()
   {
      theLogger.traceEntry();

      List<Integer> retVals = null;

      // The list is chosen by an exact match on the maximum. A maximum of 420 gives even steps of
      // 60; 960 gives the uneven list below.
      if (theMinMaxArr[1].equals(Integer.valueOf(420)))
      {
         retVals = Arrays.asList(Integer.valueOf(0), Integer.valueOf(60), Integer.valueOf(120), Integer.valueOf(180),
                                 Integer.valueOf(240), Integer.valueOf(300), Integer.valueOf(360), Integer.valueOf(420));
      }
      else if (theMinMaxArr[1].equals(Integer.valueOf(960)))
      {
         retVals = Arrays.asList(Integer.valueOf(0), Integer.valueOf(20), Integer.valueOf(60), Integer.valueOf(120),
                                 Integer.valueOf(240), Integer.valueOf(480), Integer.valueOf(720), Integer.valueOf(960));
      }
      else if (theMinMaxArr[1].equals(Integer.valueOf(0)))
      {
         retVals = Arrays.asList(Integer.valueOf(0));
      }
      else
      { //	Use default from base class
         // retVals stays null on this path, so the PCBE group is not updated here.
         super.defineAllowedValues();
      }

      IOutletSystem outletSystem = (IOutletSystem)DataModelRegistry.getDataModel(IOutletSystem.class);
      // The flag is set only when both the outlet system and its PCBE group exist. If either is
      // missing, readData calls this again on a later read.
      if ((null != retVals) && (null != outletSystem))
      {
         ISwitchedOutletGroup pcbeOutlets = outletSystem.getPCBEOutletGroup();
         if (null != pcbeOutlets)
         {
            pcbeOutlets.setAllowedTurnOnCountdownSettings(retVals);
            theLogger.debug("Successfully defined allowed values");
            isAllowedValuesDefined = true;
         }
      }

      if (!isAllowedValuesDefined)
      {
         theLogger.info("Did not get allowed values, will retry");
      }
   }
}
// ################################################## E O F
// ###################################################
