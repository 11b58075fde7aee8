package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read the audible alarm control into the UserInterfaceStatus token.
 * 
 */
public class UserInterfaceStatusTranslator extends BitFieldTranslator
{
   private static final Logger theLogger = LogManager.getLogger(UserInterfaceStatusTranslator.class);

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public UserInterfaceStatusTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
      theLogger.traceEntry();
   }

   /**
    * Function to set the bit positions in the UserInterfaceStatus token based on various UPSLinkUSB tokens.
    * @param theUps ref to IUsbUps.
    * @throws Exception exceptions
    */
   @Override
   public void setULBits(IUsbUps theUps) throws Exception
   {
      theLogger.traceEntry(theUSBUsage);

      // A value of 3 sets bit 2
      int audibleAlarmControl = ((Integer)theUps.get(theUSBUsage, 1)).intValue();
      theLogger.debug("Result from UPS for audibleAlarmControl: " + audibleAlarmControl);

      // Only 3 sets bit 2; any other value leaves the bitfield unchanged. The read above throws if
      // the UPS returns null.
      if (audibleAlarmControl == 3)
      {
         uLBitfield.setBit(Integer.valueOf(2));
      }
   }
}
// ################################################## E O F
