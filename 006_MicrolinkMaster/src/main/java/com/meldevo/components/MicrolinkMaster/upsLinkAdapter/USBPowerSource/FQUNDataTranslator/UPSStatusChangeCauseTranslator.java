package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read the UPS status change cause and map it to the MicroLink value.
 * 
 */
public class UPSStatusChangeCauseTranslator extends AbstractNumericTranslator
{
   private static final Logger theLogger = LogManager.getLogger(UPSStatusChangeCauseTranslator.class);

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public UPSStatusChangeCauseTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
      theLogger.traceEntry();
   }

   /**
    * Function to read an enumerated value USB IUsbUps Data object from ups and translate to IMicroLinkDataType object.
    * @param ups reference to USB IUsbUps.
    * @return an IMicroLinkDataType.
    * @throws DeviceClosedException device closed.
    */
   @Override
   public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException
   {
      // Returns null when the raw value is not an Integer, including null, or is not one of the
      // known cause codes.
      theLogger.debug("-- Translating read data from UPSLink Power summary usage ({}) to MicroLink usage ({})", theUSBUsage, theuLUsage);

      MicroLinkEnum retData = null;

      Object data = ups.get(theUSBUsage, 1);
      theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + data);

      if (data instanceof Integer)
      {
         Integer uLVal = null;
         // UPS codes are not passed through unchanged. 1 and 2 swap, 3 and 4 swap, 5 becomes 9 and
         // 10 becomes 12, while 0 stays 0. For example, a UPS value of 3 is reported as 4.
         switch (((Integer)data).intValue())
         {
            case 0:
               uLVal = Integer.valueOf(0);
               break;
            case 1:
               uLVal = Integer.valueOf(2);
               break;
            case 2:
               uLVal = Integer.valueOf(1);
               break;
            case 3:
               uLVal = Integer.valueOf(4);
               break;
            case 4:
               uLVal = Integer.valueOf(3);
               break;
            case 5:
               uLVal = Integer.valueOf(9);
               break;
            case 10:
               uLVal = Integer.valueOf(12);
               break;
            default:
               //	Unknown, leave uLVal as null.
               break;
         }

         if (uLVal != null)
         {
            try
            {
               retData = new MicroLinkEnum(theSize);
               // The range is the full short range, so every mapped value falls inside it.
               retData.addEnumRangeInfo(String.valueOf(Short.MIN_VALUE), String.valueOf(Short.MAX_VALUE), "EnumTranslator for " + theUSBUsage);
               retData.setEnumFromDecimalString(String.valueOf(uLVal));
            }
            catch (Exception e)
            {
               theLogger.error("Problem creating microlink datatype for {}, returning null.", theUSBUsage, e);
               retData = null;
            }
         }
      }

      return retData;
   }

   /**
    * Not supported. Function to write an enumerated value to USB Ups.
    * @param theUps ref to USB IUsbUps.
    * @param uLValue data char array.
    * @return always false.
    */
   @Override
   public boolean writeData(IUsbUps theUps, char[] uLValue)
   {
      // This value is read-only; nothing is ever sent to the UPS.
      theLogger.warn("Method not supported for " + theUSBUsage);
      return false;
   }

   /**
    * Function to return the range of the value.
    * @param ups reference to IUsbUps needed to find the range of the value.
    * @return always null, no range is defined.
    */
   @Override
   public Integer[] getRange(IUsbUps ups)
   {
      // No range exists for this usage, so callers always get null.
      theLogger.traceEntry(theUSBUsage);

      Integer[] theRange = null;

      return theLogger.traceExit("{}", theRange);
   }
}
// ################################################## E O F
// ###################################################
