package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read/write data to the voltage setting usage.
 * 
 */
@SuppressWarnings("unchecked")
public class VoltageSettingTranslator extends BitFieldTranslator
{
   private static final Logger                       theLogger               = LogManager.getLogger(VoltageSettingTranslator.class);

   private static String                             mappingUnavailableMsg   = "Result could not be converted to bit position";

   /**
    * Filled in place by TranslatorUtils.initMinMax through getRange.
    */
   private Integer[]                                 theMinMaxArr            =
                                                                   {null, null};
   /**
    * Keys are UPSLink voltages and values are MicroLink bit positions. 225 and 230 share bit 5, so
    * the map is not one-to-one in reverse.
    */
   private HashMap<Integer, Integer>                 UPSLinkToULVoltageSettings =
                                                                   new HashMap<Integer, Integer>();
   /**
    * Computed on the first read and reused afterwards; null means it has not been calculated yet.
    */
   private String                                    theCalculatedBitmaskHex =
                                                                   null;

   /**
    * Constructor.
    * @param usbTokenName USB token name.
    * @param uLTokenName field bus token name.
    */
   public VoltageSettingTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);

      theLogger.traceEntry(uLTokenName);

      //	UPSLink voltage -> MicroLink voltage bit position
      UPSLinkToULVoltageSettings.put(Integer.valueOf(100), Integer.valueOf(0));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(110), Integer.valueOf(11));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(115), Integer.valueOf(18));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(120), Integer.valueOf(1));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(125), Integer.valueOf(19));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(200), Integer.valueOf(2));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(208), Integer.valueOf(3));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(220), Integer.valueOf(4));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(225), Integer.valueOf(5));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(230), Integer.valueOf(5));
      UPSLinkToULVoltageSettings.put(Integer.valueOf(240), Integer.valueOf(6));
   }

   /**
    * Function to set the bit field in the VoltageSettings token based on the voltage USB token.
    * @param theUps IUsbUps reference.
    * @throws Exception if the usage is unsupported.
    */
   @Override
   public void setULBits(IUsbUps theUps) throws Exception
   {
      theLogger.traceEntry(theUSBUsage);

      Object data = theUps.get(theUSBUsage, 1);
      theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + data);

      // A null read is treated as an unsupported usage. A voltage that is not in the map sets no
      // bit and is only logged through the threshold helper.
      if (null == data)
      {
         throw new UnsupportedUsageException("Unsupported usage " + theUSBUsage);
      }
      else
      {
         Integer bitPosition = UPSLinkToULVoltageSettings.get((Integer)data);
         if (null != bitPosition)
         {
            theLogger.debug("Result converted to bit position: " + bitPosition);
            uLBitfield.setBit(bitPosition);
            Utils.resetlogThreshold(mappingUnavailableMsg);
         }
         else
         {
            Utils.logWithThreshold(theLogger, Level.ERROR, mappingUnavailableMsg);
         }
      }

      //	The bitmask of supported voltages is calculated once from the range
      if (null == theCalculatedBitmaskHex)
      {
         // The mask gets the bit of every mapped voltage inside the inclusive range. For example,
         // a range of 200 to 240 gives bits 2, 3, 4, 5 and 6, which is 0x7c. Without a range it
         // gets the bit of every mapped voltage.
         Integer[] range = getRange(theUps);
         theLogger.debug("range: " + Arrays.toString(range));

         Integer calculatedBitmask = Integer.valueOf(0);
         Integer voltageBitPosition = Integer.valueOf(0);
         for (Integer voltage : UPSLinkToULVoltageSettings.keySet())
         {
            if (null == range || (voltage.intValue() >= range[0].intValue() && voltage.intValue() <= range[1].intValue()))
            {
               voltageBitPosition = UPSLinkToULVoltageSettings.get(voltage);
               theLogger.debug("voltage: " + voltage + ", voltageBitPosition: " + voltageBitPosition);

               //	convert bit position to 16 bit integer bitmask - 0x 0000 0000 0000 0000
               Integer bitMask = Integer.valueOf(1 << voltageBitPosition.intValue());

               //	add this bit if not already set
               if ((calculatedBitmask.intValue() & bitMask.intValue()) == 0)
               {
                  calculatedBitmask += bitMask.intValue();
               }
               theLogger.debug("calculatedBitmask: " + calculatedBitmask);
            }
         }

         theCalculatedBitmaskHex = Integer.toHexString(calculatedBitmask.intValue());
         theLogger.debug("calculatedBitmaskHex: " + theCalculatedBitmaskHex);
      }
      else
      {
         theLogger.trace("Bitmask already calculated.");
      }

      // The cached mask is applied on every call, even when no value bit was set above.
      uLBitfield.setMaskHex(theCalculatedBitmaskHex);
   }

   /**
    * Function to convert the data read from the field bus to switch on other commands that actually write the data, write it to the UPS.
    * @param theUps ref to IUsbUps.
    * @param uLValue data read from microlink.
    * @return true if a translated value could be written to the interface. false otherwise.
    */
   @Override
   public boolean writeData(IUsbUps theUps, char[] uLValue)
   {
      theLogger.traceEntry(theUSBUsage);

      boolean didSet = false;

      Integer bitPosition = Utils.convertCharArrayToBitPosition(uLValue);

      //	find the UPSLink voltage mapped to this bit position
      Integer upsLinkValue = null;
      for (Map.Entry<Integer, Integer> entry : UPSLinkToULVoltageSettings.entrySet())
      {
         theLogger.trace("entry: " + entry);

         // Skipping 225 makes bit 5 always write 230, whatever order the HashMap iterates in.
         if (entry.getKey().intValue() == 225)
         {
            //	225 shares its bit position with 230, so skip it
            continue;
         }

         if (Objects.equals(bitPosition, entry.getValue()))
         {
            upsLinkValue = entry.getKey();
            break;
         }
      }

      theLogger.debug("UPSLink value after conversion: " + upsLinkValue);
      // A bit position with no mapped voltage writes nothing and returns false.
      if (null != upsLinkValue)
      {
         didSet = theUps.set(theUSBUsage, upsLinkValue.toString(), 1);
      }

      return didSet;
   }

   /**
    * Function to return the minimum and maximum of the voltage setting as read from the UPS.
    * @param theUps ref to IUsbUps.
    * @return range of the minimum and maximum otherwise null.
    */
   @Override
   public Integer[] getRange(IUsbUps theUps)
   {
      theLogger.traceEntry(theUSBUsage);

      Integer[] range = null;
      // If initMinMax fails, null is returned and theMinMaxArr is not used.
      if (TranslatorUtils.initMinMax(theUps, theUSBUsage, theMinMaxArr))
      {
         range = theMinMaxArr;
      }

      return theLogger.traceExit(range);
   }
}
