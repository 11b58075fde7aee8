/*
 * Empty superclass for the converters here, with no state or behaviour.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

public class BaseConverter
{
}
