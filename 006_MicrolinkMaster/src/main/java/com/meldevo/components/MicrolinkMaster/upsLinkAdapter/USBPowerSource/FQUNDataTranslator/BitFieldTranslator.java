package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the translators that build a MicroLink bitfield from USB usages. Each read starts from
 * an empty field, which setULBits fills.
 */
public abstract class BitFieldTranslator implements IFQUIDDataTranslator
{
   private static final Logger theLogger = LogManager.getLogger(BitFieldTranslator.class);

   protected String theUSBUsage;
   protected String theuLUsage;
   /** Size of the field in bytes: four, so bits up to 31 fit (the voltage setting uses bit 19). */
   protected int theSize = 4;
   protected MicroLinkBitfield uLBitfield;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName UL token name.
    */
   public BitFieldTranslator(String usbTokenName, String uLTokenName)
   {
      theUSBUsage = usbTokenName;
      theuLUsage = uLTokenName;
   }

   /**
    * Sets the bits of uLBitfield from the UPS.
    */
   public abstract void setULBits(IUsbUps ups) throws Exception;

   /**
    * @return the bitfield, or null if it could not be built
    */
   @Override
   public IMicroLinkDataType readData(IUsbUps ups) throws InvalidValueException, DeviceClosedException,
         UnsupportedUsageException
   {
      try
      {
         uLBitfield = new MicroLinkBitfield(theSize, false);
         uLBitfield.setMaskHex("FFFFFFFF".substring(0, theSize * 2));
         setULBits(ups);
      }
      catch (DeviceClosedException | UnsupportedUsageException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         theLogger.error("Problem creating microlink bitfield for {}, returning null: {}", theUSBUsage, e.getMessage());
         return null;
      }
      return uLBitfield;
   }

   /**
    * Not supported unless overridden.
    */
   @Override
   public boolean writeData(IUsbUps ups, char[] uLValue)
   {
      theLogger.warn("Method not supported for " + theUSBUsage);
      return false;
   }

   @Override
   public Integer[] getRange(IUsbUps ups)
   {
      return null;
   }

   /**
    * Sets aBit if the boolean usage reads anExpectedValue.
    */
   protected void setBitFromBoolean(IUsbUps ups, String aUsage, boolean anExpectedValue, int aBit) throws Exception
   {
      Object data = ups.get(aUsage, 2);
      theLogger.debug("Raw data from UPS for " + aUsage + ": " + data);
      if ((data instanceof Boolean) && (((Boolean) data).booleanValue() == anExpectedValue))
      {
         uLBitfield.setBit(Integer.valueOf(aBit));
      }
   }
}
