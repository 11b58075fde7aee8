package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read/write an integer USB usage as a MicroLink enum whose range is the usage's range
 * on the UPS.
 */
public class EnumTranslator extends AbstractNumericTranslator
{
   private static final Logger theLogger = LogManager.getLogger(EnumTranslator.class);

   /** {min, max} of the usage, filled from the UPS on the first read. */
   protected Integer[] theMinMaxArr = {null, null};

   /** Set once the allowed values have been defined; until then they are defined on every read. */
   protected boolean isAllowedValuesDefined = false;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public EnumTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
   }

   /**
    * @return the value as an enum within the usage's range; null if the UPS gives no value or
    *         range, or the value lies outside the range
    */
   @Override
   public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException
   {
      MicroLinkEnum retData = null;

      Object data = ups.get(theUSBUsage, 1);
      theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + data);

      if ((data instanceof Integer) && TranslatorUtils.initMinMax(ups, theUSBUsage, theMinMaxArr))
      {
         if (!isAllowedValuesDefined)
         {
            defineAllowedValues();
         }
         try
         {
            retData = new MicroLinkEnum(theSize);
            retData.addEnumRangeInfo(theMinMaxArr[0].toString(), theMinMaxArr[1].toString(), "EnumTranslator for " + theUSBUsage);
            retData.setEnumFromDecimalString(data.toString());
         }
         catch (Exception e)
         {
            theLogger.error("Problem creating microlink datatype for {}, returning null: {}", theUSBUsage, e.getMessage());
            retData = null;
         }
      }
      return retData;
   }

   /**
    * Writes the value, high byte first in uLValue, to the usage.
    */
   @Override
   public boolean writeData(IUsbUps ups, char[] uLValue)
   {
      Integer value = Utils.convertCharArrayToInteger(uLValue);
      theLogger.debug("Writing {} to {}", value, theUSBUsage);
      return (value != null) && ups.set(theUSBUsage, value.toString(), 1);
   }

   /**
    * @return {min, max} of the usage, or null if the UPS gives no range
    */
   @Override
   public Integer[] getRange(IUsbUps ups)
   {
      return TranslatorUtils.initMinMax(ups, theUSBUsage, theMinMaxArr) ? theMinMaxArr : null;
   }

   /**
    * Defines the allowed values of the enum from theMinMaxArr. A plain enum allows its whole
    * range, so there is nothing to publish; subclasses publish their lists.
    */
   protected void defineAllowedValues()
   {
      isAllowedValuesDefined = true;
   }
}
