package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to translate bypass write commands to USB Ups.
 * 
 */
public class UPSCommandTranslator extends CommandTranslator
{
   private static final Logger theLogger = LogManager.getLogger(UPSCommandTranslator.class);

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public UPSCommandTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
   }

   /**
    * Function to perform operations for command data on USB IUsbUps for all the eligible value and translate to IUsbUps.
    * @param ups ref of IUsbUps
    * @param uLValue of type Integer
    * @return true or false
    */
   @Override
   public boolean translateAndWrite(IUsbUps ups, Integer uLValue)
   {
      // Only two MicroLink values are accepted: 16 writes 1 to enter bypass and 32 writes 0 to
      // leave it. Any other value is logged and returns false without writing to the UPS. uLValue
      // must be non-null, since unboxing it throws otherwise.
      theLogger.traceEntry(theUSBUsage);

      boolean didWork;
      switch (uLValue.intValue())
      {
      case 16:
         theLogger.debug("Attempting to put into bypass...");
         didWork = ups.set(theUSBUsage, Integer.valueOf(1).toString(), 1);
         break;
      case 32:
         theLogger.debug("Attempting to take out of bypass...");
         didWork = ups.set(theUSBUsage, Integer.valueOf(0).toString(), 1);
         break;
      default:
         theLogger.warn("Unsupported value : " + uLValue);
         didWork = false;
         break;
      }

      return didWork;
   }
}
// ################################################## E O F
