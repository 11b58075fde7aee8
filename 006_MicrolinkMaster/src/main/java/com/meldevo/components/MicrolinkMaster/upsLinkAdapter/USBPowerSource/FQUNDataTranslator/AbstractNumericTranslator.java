package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;

/**
 * Base of the translators that map one numeric USB usage to a MicroLink usage.
 */
public abstract class AbstractNumericTranslator implements IFQUIDDataTranslator
{
   protected String theUSBUsage;
   protected String theuLUsage;
   /** Size of the MicroLink value in bytes. */
   protected int    theSize = 2;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public AbstractNumericTranslator(String usbTokenName, String uLTokenName)
   {
      theUSBUsage = usbTokenName;
      theuLUsage = uLTokenName;
   }
}
