/*
 * Holds the usage identifiers, as String constants, that the USB power-source code passes to the
 * device by name; TranslatorUtils, for example, passes them to IUsbUps.get. Apart from the two
 * pseudo usages, each value is four colon-separated hex fields. Within each section headed by a
 * page, the first two fields repeat that page. The whole string identifies a usage, so the same
 * trailing pair can appear under several pages and name a different value each time.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

public final class USBUsage
{
    // ------------------------------------------------------------------------
    // Pseudo Usage Definitions
    // ------------------------------------------------------------------------

    // Pseudo usage for multiple usage calls
    public static final String MULTIPLE_USAGES              = "multipleUsages";

    // Pseudo usage for the config file
    public static final String CONFIG_FILE                  = "configFile";

    // ------------------------------------------------------------------------
    // Standard and Vendor Specific UPS Physical Data Object Usage Definitions
    // ------------------------------------------------------------------------

    // UPS Device Usage, Page 0x84:0x04
    // ------------------------------------------------------------------------
    public static final String UPS_NAME_READ                = "0x84:0x04:0x84:0x01";
    /**
     * Writing the name goes through these two usages, whose trailing pairs differ from the one in
     * UPS_NAME_READ.
     */
    public static final String UPS_NAME_WRITE_1             = "0x84:0x04:0xFF86:0x27";
    public static final String UPS_NAME_WRITE_2             = "0x84:0x04:0xFF86:0x28";

    public static final String MANUFACTURER_NAME            = "0x84:0x04:0x84:0xFD";
    public static final String UPS_FW_VERSION                = "0x84:0x04:0xFF86:0x42";
    public static final String SERIAL_NUMBER               = "0x84:0x04:0x84:0xFF";
    public static final String PRODUCT                      = "0x84:0x04:0x84:0xFE";
    public static final String UPS_MODEL         = "0x84:0x04:0xFF86:0xFE";
    /**
     * Shares its trailing pair 0x85:0x85 with INSTALL_DATE; only the page fields, 0x84:0x04 here
     * and 0x84:0x12 there, tell the two apart.
     */
    public static final String MANUFACTURER_DATE            = "0x84:0x04:0x85:0x85";
    public static final String APC_LIGHTS_BEEPER_TEST = "0x84:0x04:0xFF86:0x72";

    public static final String AUDIBLE_ALARM_CONTROL                = "0x84:0x04:0x84:0x5A";

    // Battery System Usage, Page 0x84:0x02
    // ------------------------------------------------------------------------
    public static final String BATTERY_PRESENT              = "0x84:0x02:0x85:0xD1";
    public static final String NEEDS_REPLACEMENT            = "0x84:0x02:0x85:0x4B";
    public static final String APC_SITE_WIRING_FAULT = "0x84:0x02:0xFF86:0x80";

    public static final String AC_PRESENT                   = "0x84:0x02:0x85:0xD0";
    public static final String OVERLOAD                     = "0x84:0x02:0x84:0x65";
    public static final String DISCHARGING                  = "0x84:0x02:0x85:0x45";
    public static final String APC_UPS_IN_BYPASS                     = "0x84:0x02:0xFF86:0x81";
    public static final String APC_UPS_IN_CMD_BYPASS                  = "0x84:0x02:0xFF86:0x82";

    // Battery System Usage, Page 0x84:0x12
    // ------------------------------------------------------------------------
    public static final String LOW_RUNTIME_WARNING          = "0x84:0x12:0x85:0x2A";

    public static final String RUNTIME_REMAINING             = "0x84:0x12:0x85:0x68";
    public static final String BATTERY_TEMPERATURE          = "0x84:0x12:0x84:0x36";
    /**
     * VOLTAGE_DC, INPUT_VOLTAGE_AC and OUTPUT_VOLTAGE_AC all end in 0x84:0x30 and differ only in
     * their page fields.
     */
    public static final String VOLTAGE_DC                   = "0x84:0x12:0x84:0x30";
    public static final String APC_REMAINING_CAPACITY_BEFORE_TURN_ON   = "0x84:0x12:0xFF86:0x19";

    public static final String INSTALL_DATE                 = "0x84:0x12:0x85:0x85";
    public static final String APC_TEST_SCHEDULE = "0x84:0x12:0xFF86:0x1A";
    public static final String TEST                         = "0x84:0x12:0x84:0x58";
    public static final String BATTERY_CAPACITY    = "0x84:0x12:0x85:0x66";
    public static final String BATTERY_PACKS = "0x84:0x12:0xFF86:0x1B";

    // Power Converter Usage, Page 0x84:0x1A
    // ------------------------------------------------------------------------
    public static final String INPUT_FREQUENCY              = "0x84:0x1A:0x84:0x32";

    public static final String INPUT_VOLTAGE_AC             = "0x84:0x1A:0x84:0x30";
    public static final String INPUT_HI_VOLTAGE_XFER        = "0x84:0x1A:0x84:0x54";
    public static final String INPUT_LOW_VOLTAGE_XFER       = "0x84:0x1A:0x84:0x53";
    public static final String APC_TRANSFER_SENSITIVITY           = "0x84:0x1A:0xFF86:0x61";
    public static final String APC_LINE_FAIL_CAUSE = "0x84:0x1A:0xFF86:0x52";

    // Power Converter Usage, Page 0x84:0x1C
    // ------------------------------------------------------------------------
    public static final String CONFIG_VOLTAGE               = "0x84:0x1C:0x84:0x40";
    public static final String OUTPUT_HI_VOLTAGE_XFER       = "0x84:0x1C:0x84:0x54";
    public static final String OUTPUT_LOW_VOLTAGE_XFER      = "0x84:0x1C:0x84:0x53";
    public static final String OUTPUT_FREQUENCY             = "0x84:0x1C:0x84:0x32";

    public static final String OUTPUT_VOLTAGE_AC            = "0x84:0x1C:0x84:0x30";
    public static final String APPARENT_POWER_PCT           = "0x84:0x1C:0xFF86:0x30";
    /**
     * Ends in the same pair as POWERCONVERTER_PERCENT_LOAD; this one is on page 0x84:0x1C, the
     * other on page 0x84:0x16.
     */
    public static final String PERCENT_LOAD                 = "0x84:0x1C:0x84:0x35";
    public static final String OUTPUT_CURRENT_AC            = "0x84:0x1C:0x84:0x31";

    /**
     * Fifth and last candidate that TranslatorUtils.getBackUPSShutDownUsage tries when it looks
     * for a shutdown usage the device answers with an Integer.
     */
    public static final String OUTPUT_DELAY_BEFORE_SHUTDOWN = "0x84:0x1C:0x84:0x57";
    public static final String APC_SHUTDOWN_DELAY  = "0x84:0x1C:0xFF86:0x76";
    public static final String DELAY_BEFORE_REBOOT          = "0x84:0x1C:0x84:0x55";
    public static final String APC_DELAY_BEFORE_TURN_ON     = "0x84:0x1C:0xFF86:0x7E";
    public static final String OUTPUT_DELAY_BEFORE_STARTUP  = "0x84:0x1C:0x84:0x56";

    public static final String APC_BYPASS_INVERTER_CMD            = "0x84:0x1C:0xFF86:0x84";

    // vendor specific ups system information
    // ------------------------------------------------------------------------
    public static final String APC_OUTPUT_VOLTAGE_AC               = "0x84:0x04:0xFF86:0x87";
    /**
     * Sits on page 0x84:0x24, which has no section header of its own;
     * POWERSUMMARY_DELAY_BEFORE_SHUTDOWN uses the same page.
     */
    public static final String APC_UPS_STATUS            = "0x84:0x24:0xFF86:0x60";

    /**
     * Not in the candidate list of getBackUPSShutDownUsage. That method probes it only after
     * APCGENERAL_APC_SHUTDOWN_AFTER_DELAY answers with an Integer, and caches it instead of that
     * usage when it also answers with an Integer.
     */
    public static final String POWERSUMMARY_DELAY_BEFORE_SHUTDOWN = "0x84:0x24:0x84:0x57";
    /**
     * First candidate in the shutdown search. The search stops at the first usage that answers
     * with an Integer and caches it, so reordering the candidates changes which usage is used.
     */
    public static final String APCGENERAL_APC_DELAY_BEFORE_SHUTDOWN = "0xff86:0x05:0xff86:0x7D";
    /**
     * Second candidate in the shutdown search; a hit here triggers the extra
     * POWERSUMMARY_DELAY_BEFORE_SHUTDOWN probe.
     */
    public static final String APCGENERAL_APC_SHUTDOWN_AFTER_DELAY = "0xff86:0x05:0xff86:0x7C";
    /**
     * Fourth candidate in the shutdown search.
     */
    public static final String APCGENERAL_DELAY_BEFORE_SHUTDOWN = "0xff86:0x05:0x84:0x57";

    public static final String POWERCONVERTER_PERCENT_LOAD = "0x84:0x16:0x84:0x35";

    /**
     * Third candidate in the shutdown search. It shares its trailing pair with
     * APCGENERAL_APC_DELAY_BEFORE_SHUTDOWN but sits on page 0x84:0x1C.
     */
    public static final String OUTPUT_APC_DELAY_BEFORE_SHUTDOWN = "0x84:0x1C:0xff86:0x7D";
}
