/*
 * Empty superclass for the validators here, with no state or behaviour.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

public class BaseValidator
{
}
