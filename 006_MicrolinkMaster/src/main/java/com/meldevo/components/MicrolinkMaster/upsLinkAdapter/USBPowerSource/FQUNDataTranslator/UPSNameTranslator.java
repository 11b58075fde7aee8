package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read/write the UPS name, written to the UPS in two four character parts.
 *
 */
public class UPSNameTranslator extends StringTranslator
{
    private static final Logger theLogger = LogManager.getLogger(UPSNameTranslator.class);
    
    /**
     * Constructor for UPSNameTranslator class
     * @param usbTokenName USB token name.
     * @param uLTokenName UL token name.
     * @param size maximum length of the string
     */
    public UPSNameTranslator(String usbTokenName, String uLTokenName, int size)
    {
        super (usbTokenName, uLTokenName, size);
        theLogger.traceEntry();
    }

    /**
     * The name is split across two usages of four characters each. value must hold at least 8
     * characters or substring throws, and characters past the eighth are not written.
     */
    @Override
    public boolean setOnUPS(IUsbUps ups, String value)
    {
        theLogger.traceEntry();
        
        boolean success;
        
        success = ups.set(USBUsage.UPS_NAME_WRITE_1, value.substring(0,4), 0);
        
        // The second half is written only if the first succeeded. A failure here leaves the first
        // half already changed on the UPS.
        if(success)
        {
            success = ups.set(USBUsage.UPS_NAME_WRITE_2, value.substring(4,8), 0);
        }
        
        return success;
    }
    
    @Override
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException
    {
        IMicroLinkDataType data = super.readData(ups);
        
        // A null read is raised as an unsupported usage instead of being returned.
        if (data == null)
        {
            throw new UnsupportedUsageException("Unsupported Command:"+ theUSBUsage);
        }
        
        return data;
    }
}
