package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read data for the UPSStatus token: -
 * 
 * UPSStatus bit 1 = On Line
 * UPSStatus bit 2 = On Battery
 * UPSStatus bit 3 = Bypass (bit 1 cleared), with bit 10 for user commanded bypass or bit 5 otherwise
 * UPSStatus bit 7 = Test
 * 
 */
public class UPSStatusTranslator extends BitFieldTranslator
{
   private static final Logger theLogger  = LogManager.getLogger(UPSStatusTranslator.class);

   private IPermanentStorage   thePermanentStorage = null;

   /**
    * Constructor
    * 
    * @param usbTokenName The Name of the USB Token
    * @param uLTokenName The Name of the micro Link Token
    */
   public UPSStatusTranslator(String usbTokenName, String uLTokenName)
   {
      super(usbTokenName, uLTokenName);
      if (thePermanentStorage == null)
      {
         thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
      }
   }

   /**
    * Function to set the bit field in the UPSStatus token based on various UPSLinkUSB tokens.
    * @param ups Handle to interface to the UPS
    * @throws Exception Throws exceptions if they happen
    */
   @Override
   public void setULBits(IUsbUps ups) throws Exception
   {
      // Bits are set in order: test, online, battery, then bypass. Bypass comes last so it can
      // clear the online bit set earlier.
      boolean isOnLine = false;

      theLogger.debug("---- Checking Test  ----");

      // A default of 6 means a missing storage entry counts as no test in progress.
      Integer selfTestResult = Integer.valueOf(6);
      Integer rtcResult = Integer.valueOf(6);

      // A stored test result of 5 means a test is in progress
      try
      {
         selfTestResult = (Integer)thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID, "UPSLinkSelfTestResult");
      }
      catch (StorageEntryException sse)
      {
         theLogger.debug("No test result in config file, not a problem if no tests have been run: " + sse);
      }

      try
      {
         rtcResult = (Integer)thePermanentStorage.readData(MICROLINKPOWERSOURCE_COMPONENT_ID, "UPSRuntimeCalibrationTestResult");
      }
      catch (StorageEntryException sse)
      {
         theLogger.debug("No test result in config file, not a problem if no tests have been run: " + sse);
      }

      theLogger.debug("selfTestResult: " + selfTestResult + ",  rtcResult: " + rtcResult);

      // A stored result of 5 in either test counts as a test in progress.
      boolean isTestInProgress = (selfTestResult.equals(Integer.valueOf(5)) || rtcResult.equals(Integer.valueOf(5)));

      if (isTestInProgress)
      {
         theLogger.debug("Setting test bit as test in progress - selfTestResult: " + selfTestResult + ",  rtcResult: " + rtcResult);
         uLBitfield.setBit(Integer.valueOf(7));
      }

      // Check online first, if not we can assume on battery
      theLogger.debug("---- Checking Online ----");

      // While a test runs, the online usage is not read. isOnLine then stays false, so the
      // on-battery block below still runs.
      if (!isTestInProgress)
      {
         isOnLine = ((Boolean)ups.get(USBUsage.AC_PRESENT, 2)).booleanValue();
         theLogger.debug("Result from UPS isOnline: " + isOnLine);

         if (isOnLine)
         {
            uLBitfield.setBit(Integer.valueOf(1));
         }
      }

      theLogger.debug("---- Checking On Battery ----");

      if (!isOnLine)
      {
         // Not online so must be on battery
         setBitFromBoolean(ups, USBUsage.DISCHARGING, true, 2);

         theLogger.debug("---- Checking test (RTC or Self Test) ----");

         // A live test status of 5 also sets bit 7, in addition to the stored results checked
         // above.
         Object lineFailCause = ups.get(USBUsage.APC_LINE_FAIL_CAUSE, 1);

         if (lineFailCause instanceof Integer && ((Integer)lineFailCause).intValue() == 5)
         {
            uLBitfield.setBit(Integer.valueOf(7));
         }
      }

      theLogger.debug("---- Checking Bypass ----");

      // Bypass bit has to be set conditionally based on the data returned for two usages.
      Object bypass = ups.get(USBUsage.APC_UPS_IN_BYPASS, 2);
      Object userBypass = ups.get(USBUsage.APC_UPS_IN_CMD_BYPASS, 2);

      theLogger.debug("BypassData from UPS: " + bypass + ", bypassCmdData: " + userBypass);

      // User-commanded bypass is checked first, so it wins when both usages are true and gives
      // bits 3 and 10. Plain bypass gives bits 3 and 5. Both clear bit 1.
      if (userBypass instanceof Boolean && ((Boolean)userBypass).booleanValue())
      {
         theLogger.debug("Unit is in user commanded bypass, clearing on line bit");

         uLBitfield.clearBit(Integer.valueOf(1));
         uLBitfield.setBit(Integer.valueOf(3));
         uLBitfield.setBit(Integer.valueOf(10));
      }
      else if (bypass instanceof Boolean && ((Boolean)bypass).booleanValue())
      {
         theLogger.debug("Unit is in bypass, clearing on line bit");

         uLBitfield.clearBit(Integer.valueOf(1));
         uLBitfield.setBit(Integer.valueOf(3));
         uLBitfield.setBit(Integer.valueOf(5));
      }
      else
         theLogger.debug("Null values returned for Bypass usage");

      theLogger.debug("uLBitfield value: " + uLBitfield.getValueAsLong());

   }
}
// ################################################## E O F
// ###################################################
