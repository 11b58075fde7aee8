package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds a two-byte input status bitfield from the replies to "9" and "Q". Writing is not
 * supported.
 */
public class InputStatusTranslator implements IFQUIDDataTranslator {

	private static final Logger theLogger = LogManager.getLogger(InputStatusTranslator.class);
	private MicroLinkBitfield theInputStatus;

	/**
	 * Constructor
	 */
	public InputStatusTranslator() {
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#writeData(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS, char[])
	 */
	@Override
	public boolean writeData(ISerialUPS ups, char[] dataPacket) throws IOException {

		// Input status is read-only here, so writes always report false.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator#readData(com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS)
	 */
	@Override
	public IMicroLinkDataType readData(ISerialUPS ups) throws Exception {
		theLogger.trace("readData");

		// A new bitfield is built on each call, so bits from an earlier read never carry over.
		theInputStatus = new MicroLinkBitfield(2, false);

		// Set the mask of supported bits
		theInputStatus.setMaskHex("007B");

		//sending 9 for overrideUtilityVoltage and autoTestInProgress
		String reply = read(ups,"9");
		if(reply!=null) {
			// "FF" sets bit 0 and "00", in any case, sets bit 4. Any other reply sets neither.
			if(reply.equals("FF")){ //for overrideUtilityVoltage Bit 0 set so the result is true.
				theInputStatus.setBit(0);
			}else if(reply.equalsIgnoreCase("00")){ //for autoTestInProgress Bit 4 set so the result is true.
				theInputStatus.setBit(4);
			}
		}

		theLogger.trace("do Boost and trim");

		//sending Q to know for Boost and trim
		reply = read(ups,"Q");
		if(reply!=null){
			// A null "Q" reply leaves bits 5 and 6 untouched.
			String status = TranslatorUtils.convertHexToDecimal(reply);
			theLogger.trace("Status:"+status);

			// for boost bit 5
			setBits(status, 5, 2);

			theLogger.trace("do trim");

			// for trim bit 6
			setBits(status, 6, 1);
		}

		return theInputStatus;

	}

	/**
	 * bitToSet is the bit to change in the input status, and bitToTest is the bit tested in
	 * status. The method serves trim as well as boost.
	 */
	private void setBits(String status, int bitToSet, int bitToTest)
			throws Exception {

		boolean isSet = TranslatorUtils.checkIfBitSet(status, bitToTest);
		theLogger.trace("Setbit:"+isSet);
		// The bit is set or cleared explicitly, unlike the bits driven by "9".
		if(isSet){
			theInputStatus.setBit(bitToSet);
		}else{
			theInputStatus.clearBit(bitToSet);
		}
	}

}
