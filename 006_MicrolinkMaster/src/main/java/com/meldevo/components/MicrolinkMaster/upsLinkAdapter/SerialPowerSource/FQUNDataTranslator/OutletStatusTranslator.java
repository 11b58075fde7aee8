package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is for the FQUN outlet status, which reports the status of the output loads
 * controlled by the UPS.
 * */
public class OutletStatusTranslator implements IFQUIDDataTranslator {
    private static final Logger theLogger =
            LogManager.getLogger(OutletStatusTranslator.class);
    private MicroLinkBitfield outletStatusBitfield;

    @Override
    public boolean writeData(ISerialUPS ups, char[] data) throws IOException {
        return false; // Not a command implemented by the UPS
    }

    @Override
    public IMicroLinkDataType readData(ISerialUPS ups) throws Exception {
        outletStatusBitfield = new MicroLinkBitfield(2, true);
        outletStatusBitfield.setMaskHex("0709");
        outletStatusBitfield.setBit(0);
        return outletStatusBitfield;
    }

    @Override
    public Integer[] getRange(ISerialUPS ups) {
        return null;
    }

}
