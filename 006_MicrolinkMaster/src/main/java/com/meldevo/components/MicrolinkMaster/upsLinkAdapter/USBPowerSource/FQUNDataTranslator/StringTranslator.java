package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read/write a string USB usage as a MicroLink string of a fixed size.
 */
public class StringTranslator implements IFQUIDDataTranslator
{
   private static final Logger theLogger = LogManager.getLogger(StringTranslator.class);

   protected String theUSBUsage;
   protected String theuLUsage;
   /** Maximum length of the string. */
   protected int    theSize;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    * @param size maximum length of the string
    */
   public StringTranslator(String usbTokenName, String uLTokenName, int size)
   {
      theUSBUsage = usbTokenName;
      theuLUsage = uLTokenName;
      theSize = size;
   }

   /**
    * @return the string, or null if the UPS gives none
    */
   @Override
   public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException
   {
      MicroLinkString retData = null;
      Object data = ups.get(theUSBUsage, 0);
      theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + data);
      if (data instanceof String)
      {
         try
         {
            retData = new MicroLinkString(theSize, (String) data);
         }
         catch (Exception e)
         {
            theLogger.error("Problem creating microlink datatype for {}, returning null: {}", theUSBUsage, e.getMessage());
         }
      }
      return retData;
   }

   /**
    * Writes the text padded with spaces to the full size.
    */
   @Override
   public boolean writeData(IUsbUps ups, char[] uLValue)
   {
      String value = String.format("%-" + theSize + "s", new String(uLValue));
      return setOnUPS(ups, value);
   }

   /**
    * Writes the text to the usage.
    * @return true if the UPS took it
    */
   public boolean setOnUPS(IUsbUps ups, String value)
   {
      return ups.set(theUSBUsage, value, 0);
   }

   @Override
   public Integer[] getRange(IUsbUps ups)
   {
      return null;
   }
}
