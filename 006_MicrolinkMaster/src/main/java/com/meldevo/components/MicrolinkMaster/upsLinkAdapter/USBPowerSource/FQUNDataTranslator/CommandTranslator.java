package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the translators that turn a written MicroLink command value into USB writes. A read
 * gives the bits of the last command written, or of theDefaultValue before any.
 */
public abstract class CommandTranslator extends BitFieldTranslator
{
   private static final Logger theLogger = LogManager.getLogger(CommandTranslator.class);

   protected int     theDefaultValue     = 0;
   /** Last value written successfully; null until then. */
   protected Integer theLastWrittenValue = null;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public CommandTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
   }

   /**
    * Carries out the command value on the UPS.
    * @return true on success
    */
   public abstract boolean translateAndWrite(IUsbUps ups, Integer uLValue);

   @Override
   public boolean writeData(IUsbUps ups, char[] uLValue)
   {
      boolean success = false;
      Integer value = Utils.convertCharArrayToInteger(uLValue);
      theLogger.debug("writeData() - uL value: " + value);
      if (null != value)
      {
         success = translateAndWrite(ups, value);
         if (success)
         {
            theLastWrittenValue = value;
         }
      }
      return success;
   }

   @Override
   public void setULBits(IUsbUps ups) throws Exception
   {
      int value = (theLastWrittenValue == null) ? theDefaultValue : theLastWrittenValue.intValue();
      for (int i : Utils.convertuLBitfieldToArrayOfEnabledBits(value, theSize * 8))
      {
         uLBitfield.setBit(Integer.valueOf(i));
      }
   }
}
