package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All state here is static, so it is shared by every caller in the JVM. Only fwPlatform is ever
 * reset, through parseFWPlatform.
 */
public class TranslatorUtils
{
    private static final Logger theLogger = LogManager.getLogger(TranslatorUtils.class);

    public static final int MIN_INDEX = 0;
    public static final int MAX_INDEX = 1;

    private static boolean isInitialised = false;
    private static boolean isBackUPS = false;
    private static String backUPSShutDownUsage = null;

    // Candidate shutdown usages, tried in this order
    private static String[] shutdownUsagesToTry = new String[]{USBUsage.APCGENERAL_APC_DELAY_BEFORE_SHUTDOWN,
                                                               USBUsage.APCGENERAL_APC_SHUTDOWN_AFTER_DELAY,
                                                               USBUsage.OUTPUT_APC_DELAY_BEFORE_SHUTDOWN,
                                                               USBUsage.APCGENERAL_DELAY_BEFORE_SHUTDOWN,
                                                               USBUsage.OUTPUT_DELAY_BEFORE_SHUTDOWN
                                                               };

    private static String fwPlatform = "";

    /**
     * Fills only the null slots of results, min first, then max; results must be non-null with
     * length of at least 2. Returns false when either bound is unavailable, keeping any value
     * already obtained.
     */
    public static boolean initMinMax(IUsbUps upsDev, String usageName, Integer[] results)
    {
        boolean resultsValid = true;

        if (null == results[MIN_INDEX])
        {
            results[MIN_INDEX] = upsDev.getRange(usageName, MIN_INDEX);
            if (results[MIN_INDEX] == null)
            {
                resultsValid = false;
            }
        }
        else
        {
            theLogger.debug("already have min value for " + usageName + ": " + results[MIN_INDEX]);
        }

        // The max is not queried once the min lookup has failed.
        if (resultsValid && null == results[MAX_INDEX])
        {
            results[MAX_INDEX] = upsDev.getRange(usageName, MAX_INDEX);
            if (results[MAX_INDEX] == null)
            {
                resultsValid = false;
            }
        }
        else if (resultsValid)
        {
            theLogger.debug("already have max value for " + usageName + ": " + results[MAX_INDEX]);
        }
        return resultsValid;
    }

    /**
     * Determines whether or not this UPS is a consumer level Back-UPS or not,
     * using the data model. While the data model is not available, this
     * returns false and the check is repeated on the next call.
     * @return boolean true if it's a Back-UPS, false otherwise
     */
    public static boolean isBackUPS()
    {
        // isInitialised is only set once the data model exists; until then every call queries the
        // registry again and logs at info level.
        if (!isInitialised)
        {
            theLogger.info("Using DM to check if BackUPS");

            IUPSCapabilities dm = (IUPSCapabilities)DataModelRegistry.getDataModel(IUPSCapabilities.class);
            if (null != dm)
            {
                isBackUPS = dm.isBackUPS();
                isInitialised = true;
            }
        }
        return isBackUPS;
    }

    /**
     * Determines the shutdown usage supported by a Back-UPS device. The result
     * is cached once a supported usage has been found.
     * @param ups UPS device to check
     * @return String - the usage to use for the back ups shutdown, or null if
     * this is not a Back-UPS or no supported usage was found.
     */
    public static String getBackUPSShutDownUsage(IUsbUps ups)
    {

        if (!isBackUPS())
        {
            return null;
        }

        // Only a found usage is cached; a null result is retried on the next call.
        if (null != backUPSShutDownUsage)
        {
            theLogger.debug("getBackUPSShutdownUsage - supported shutdown usage: {}", backUPSShutDownUsage);
            return backUPSShutDownUsage;
        }

        try
        {
            // Order matters: the first candidate the device answers with an Integer wins.
            for (String usage : shutdownUsagesToTry)
            {
                // A reply that is not an Integer moves on to the next candidate.
                Object ret = ups.get(usage, 1);
                if (ret instanceof Integer)
                {
                    backUPSShutDownUsage = usage;

                    // Prefer the PowerSummary delay usage when it is supported
                    // alongside the shutdown-after-delay usage
                    if (USBUsage.APCGENERAL_APC_SHUTDOWN_AFTER_DELAY.equals(backUPSShutDownUsage) &&
                            ((ret = ups.get(USBUsage.POWERSUMMARY_DELAY_BEFORE_SHUTDOWN, 1)) instanceof Integer))
                    {
                        backUPSShutDownUsage = USBUsage.POWERSUMMARY_DELAY_BEFORE_SHUTDOWN;
                    }
                    break;
                }
            }
        }
        catch (DeviceClosedException e)
        {
            // The search stops here. The result stays null, except when the device closes during
            // the PowerSummary probe, where the shutdown-after-delay usage has already been
            // stored.
            theLogger.error("getBackUPSShutdownUsage - Unable to determine supported shutdown usage: {}", e.getMessage());
        }

        theLogger.info("getBackUPSShutdownUsage - supported shutdown usage: {}", backUPSShutDownUsage);

        return backUPSShutDownUsage;
    }

    /**
     * Determine if this UPS is from the Yari2 platform, based on the minor
     * version byte of the FW version of the UPS.
     *
     * @return boolean true if minor version byte is 'q' or 'v', false otherwise
     */
    public static boolean isYari2()
    {
        // fwPlatform is "" until parseFWPlatform has run, so this returns false before then.
        boolean retVal = fwPlatform.equals("q") || fwPlatform.equals("v");
        theLogger.info("isYari2: {}", retVal);
        return retVal;
    }

    /**
     * Determine if this UPS is a Back-UPS with the long run time platform.
     *
     * @return boolean true if this is a Back-UPS and the minor version byte
     * is 'g', false otherwise
     */
    public static boolean isBackUPSLongRun()
    {
        boolean retVal = isBackUPS() && fwPlatform.equals("g");
        theLogger.info("isBackUPSLongRun: {}", retVal);
        return retVal;
    }

    /**
     * Store the platform of this UPS, which is the character following the
     * first '.' in the firmware rev, or an empty string if there is none.
     *
     * @param fwVersion the firmware version of the UPS
     */
    public static void parseFWPlatform(String fwVersion)
    {
        String platform = "";

        if (null != fwVersion)
        {
            int i = fwVersion.indexOf('.');
            if (-1 != i && i < fwVersion.length()-1)
            {
                // Takes the single character after the first dot: "123.q4" gives "q". A dot as the
                // last character gives "".
                platform = fwVersion.substring(i+1, i+2);
            }
        }

        // Replaces any earlier platform, so a null or dotless version resets it to "".
        fwPlatform = platform;
    }
}
