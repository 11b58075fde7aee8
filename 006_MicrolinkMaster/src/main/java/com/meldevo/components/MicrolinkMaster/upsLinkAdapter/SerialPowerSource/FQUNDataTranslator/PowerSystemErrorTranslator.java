/*
 * Builds a power system error bitfield anew on each read by sending three status commands and
 * copying one bit of each reply into the result. Bit 5 of the Q reply goes to bit 0, bit 7 of the
 * 8 reply goes to bit 4, and bit 0 of the ' reply goes to bit 10. These three positions match the
 * set bits of the mask 0411 hex. Writes are always refused.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PowerSystemErrorTranslator implements IFQUIDDataTranslator {

    private static final Logger theLogger =
            LogManager.getLogger(PowerSystemErrorTranslator.class);
    private MicroLinkBitfield thePowerSystemError;

    @Override
    public boolean writeData(ISerialUPS ups, char[] data) throws IOException {
        // not a data command. There is no write.
        return false;
    }

    @Override
    public IMicroLinkDataType readData(ISerialUPS ups) throws Exception {
        thePowerSystemError = new MicroLinkBitfield(2, false);
        thePowerSystemError.setMaskHex("0411");

        setBits(ups, "Q", 0, 5);
        setBits(ups, "8", 4, 7);
        setBits(ups, "'", 10, 0);

        return thePowerSystemError;
    }

    /**
     * The reply is hex and is converted to decimal before the bit test; a null reply leaves
     * bitToSet as the fresh bitfield had it.
     */
    private void setBits(ISerialUPS ups, String command, int bitToSet, int bitToTest) throws Exception {
        String response = read(ups, command);
        if (response != null) {
            String status = TranslatorUtils.convertHexToDecimal(response);
            if (TranslatorUtils.checkIfBitSet(status, bitToTest)) {
                thePowerSystemError.setBit(bitToSet);
            }
            else {
                thePowerSystemError.clearBit(bitToSet);
            }
        }
    }

    @Override
    public Integer[] getRange(ISerialUPS ups) {
        return null;
    }
}
