package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to translate user interface commands (audible alarm beep) to the USB UPS.
 * 
 */
public class UserInterfaceCommandTranslator extends CommandTranslator
{
   private static final Logger theLogger = LogManager.getLogger(UserInterfaceCommandTranslator.class);

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public UserInterfaceCommandTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
      // A value of 1 is used as the default for this command.
      theDefaultValue = 1;
   }

   @Override
   public void setULBits(IUsbUps ups) throws Exception
   {
      // Bit 0 is set on every read without querying the UPS.
      theLogger.debug("Always sets bit 0 as value 1 always returned from UPSLink UPS");

      uLBitfield.setBit(Integer.valueOf(0));
   }

   /**
    * Function to perform operations for command data on USB IUsbUps for all the eligible value and translate to IUsbUps.
    * @param ups ref to USB IUsbUps.
    * @param uLValue data read from microlink.
    * @return true or false.
    */
   @Override
   public boolean translateAndWrite(IUsbUps ups, Integer uLValue)
   {
      theLogger.debug("About to beep alarm");
      // The MicroLink value is written unchanged as a decimal string, so uLValue must be non-null.
      return ups.set(USBUsage.APC_LIGHTS_BEEPER_TEST, uLValue.toString(), 1);
   }
}
// ################################################## E O F
