package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read/write the audible alarm setting in the UserInterfaceSettings token.
 * 
 */
public class UserInterfaceSettingTranslator extends BitFieldTranslator
{
   private static final Logger theLogger = LogManager.getLogger(UserInterfaceSettingTranslator.class);

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public UserInterfaceSettingTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
   }

   /**
    * Function to set the bit positions in the UserInterfaceSettings token based on various UPSLinkUSB tokens.
    * @param theUps ref to IUsbUps.
    * @throws Exception if the UPS returns an unsupported value
    */
   @Override
   public void setULBits(IUsbUps theUps) throws Exception
   {
      theLogger.traceEntry(theUSBUsage);

      Object data = theUps.get(theUSBUsage, 1);
      theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + data);

      Integer bitPosition = null;
      // The cast and unboxing throw if the UPS returns null or a value that is not an Integer.
      int upsValue = (Integer)data;

      //	UPS value 1 maps to bit 1, value 2 maps to bit 0
      if (upsValue == 1)
      {
         bitPosition = Integer.valueOf(1);
      }
      else if (upsValue == 2)
      {
         bitPosition = Integer.valueOf(0);
      }
      else
      {
         // Any other value throws, so no bit is set for it.
         throw new Exception("unsupported value from " + theUSBUsage);
      }

      theLogger.debug("bitPosition: " + bitPosition);

      uLBitfield.setBit(bitPosition);
   }

   /**
    * Function to convert the data read from the field bus to switch on other commands that actually write the data.
    * @param theUps ref to IUsbUps.
    * @param uLValue data read from microlink.
    * @return true or false.
    */
   @Override
   public boolean writeData(IUsbUps theUps, char[] uLValue)
   {
      theLogger.traceEntry(theUSBUsage);

      boolean written = false;

      Integer uLValueInteger = Utils.convertCharArrayToInteger(uLValue);
      theLogger.debug("uLValue: " + uLValueInteger);

      // Bit 1 is tested first, so if both bits are set the UPS receives 2. If neither bit is set,
      // nothing is written and false is returned.
      if (Utils.isBitSet(uLValueInteger, 1))
      {
         written = theUps.set(theUSBUsage, Integer.valueOf(2).toString(), 1);
      }
      else if (Utils.isBitSet(uLValueInteger, 2))
      {
         written = theUps.set(theUSBUsage, Integer.valueOf(1).toString(), 1);
      }
      else
      {
         theLogger.error("Audible alarm bit not set.");
      }

      return written;
   }
}
// ################################################## E O F
