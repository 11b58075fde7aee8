/*
 * Translates the UPS low-runtime-warning setting, which the UPS reports in minutes, to and from a
 * MicroLink binary-point integer in seconds. Both readData and writeData first get the UPS status
 * data model and send "G". When the agent state is UPS_POWER_FAIL_STATE and the UPS answers "K",
 * reads return a faked value built from the OS shutdown duration, and writes are skipped while
 * reporting success. Otherwise readData converts the supported values to seconds, sorts them and
 * publishes them to the battery-system model, then reads the current value. writeData has no
 * direct set: it sends "-" repeatedly and re-reads after each step until the value in seconds
 * matches the target or wraps back to where it began.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSSupportedCommandsUtil;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IUPSStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LowRuntimeWarningTranslator implements IFQUIDDataTranslator {

	private static final Logger logger = LogManager.getLogger(LowRuntimeWarningTranslator.class);

	/**
	 * Size, signedness and binary-point positions used to build the MicroLinkBinaryPointInteger in
	 * readData; the two positions can be changed through the chaining setters below.
	 */
	protected int theSize = 2;
	protected Integer theExponent = 0;
	protected boolean theSigned = false;
	protected int theBPlocation = 0;
	protected int theDDPlocation = 0;
	/**
	 * Command used to query the setting; its first character also keys the supported-value lookup
	 * in readData.
	 */
	private String theUpslinkCmd;
	private boolean init = false;
	/** 
	 * Create LowRuntimeWarningTranslator,
	 * 	  with (String )theUpsLinkCmd
	 */  	
	public LowRuntimeWarningTranslator(String theUpsLinkCmd) { 
		this.theUpslinkCmd = theUpsLinkCmd;
	}
	/** 
	 * Returns the value unchanged
	 * @param value
	 */ 	
	protected Float convertToPCBEFormat(Float value) {
		logger.debug("No conversion required");
		return value;
	}

	/** 
	 * Sets Exponent
	 * 
	 * @param theExponent
	 * @return LowRuntimeWarningTranslator
	 */  	
	public LowRuntimeWarningTranslator setExponent(Integer theExponent) { 
		// Returns this so setters can be chained right after construction.
		this.theExponent = theExponent; 
		return this; 
	}

	/**
	 * Steps the setting with "-" until the value read back matches the target
	 * or the values have cycled back to the start.
	 */
	@Override
	public boolean writeData(ISerialUPS ups, char[] serialData) throws IOException {
		{
			// Without a registered model the check is skipped and the write goes ahead.
			IUPSStatus upsStatusDataModel = (IUPSStatus)DataModelRegistry.getDataModel(IUPSStatus.class);
			if(upsStatusDataModel != null) {
				try {
					String output = ups.writeAndRead("G");
					// Both conditions must hold; the write is then reported as done without
					// changing the UPS setting.
					if((upsStatusDataModel.getAgentHsmStatus().equals("UPS_POWER_FAIL_STATE")) && (output.equals("K"))) {
						logger.debug("Fake LowRuntimeWarning: Preventing UPS Write: Returning: True");
						return true;
					}
				} catch (DeviceClosedException | TimeoutException e) { 
					logger.error("Fake LowRuntimeWarning Error Occurred: " + e.getMessage());
				}
			}
		}

		boolean success = false;

		try {

			Integer lowByte = (int) serialData[1];
			Integer highByte = (int) serialData[0];
			// serialData index 0 is the high byte, so {1, 44} gives 300 seconds.
			Integer b = lowByte+(highByte*256);

			// The current reply in minutes supplies both the starting point and the digit count
			// for the padded target.
			String currentMinutes = read(ups, theUpslinkCmd);

			// The packet value is already in seconds and is padded only to the width of the
			// minutes reply; for current "02" and b = 300 the target is "300".
			String target = String.format("%0"+currentMinutes.length()+"d", b);

			// Minutes become seconds so they can be compared with the target: "02" becomes "120".
			String currentSeconds = Integer.valueOf(currentMinutes)*60 + "";

			String receivedData = null;

			// Held fixed as the marker for one full cycle through the offered values.
			String startSeconds = String.valueOf(Integer.valueOf(currentMinutes)*60);

			// If the current value already equals target, no "-" is sent and true is returned.
			while (!currentSeconds.equals(target)) {

				// Each "-" moves the UPS to its next offered value; a null or "NO" reply ends the
				// method with false.
				receivedData = ups.writeAndRead("-");

				if (receivedData!= null && !receivedData.equals("NO")) {
					success = true;
				}
				else {
					success = false;
				}

				if(success) {
					// Trace: start "02" (120), target "300"; after one step the reply "05" gives
					// "300", so the loop ends and true is returned. If the steps reach "02" again
					// instead, 120 equals startSeconds and false is returned.
					currentSeconds = Integer.valueOf(read(ups, theUpslinkCmd))*60+"";
					if (currentSeconds.equals(startSeconds)) {
						// A cycle back to the start means target is not offered: false.
						return false;
					}
				} else {
					return success;
				}
			} 
			// Loop exit means the read-back seconds equal the target.
			success = true;

		} catch (TimeoutException e1) {
			// Errors from reading or stepping are logged here, not thrown.
			logger.error("Timeout writing to UPS:"+e1.getLocalizedMessage());
		} catch (DeviceClosedException e) {
			logger.error("Unable to write to closed UPS:"+e.getLocalizedMessage());
		} catch (IOException e) {
			logger.error("IOException write Date command"+e.getLocalizedMessage());
		}

		return success;
	}

	@Override
	public IMicroLinkDataType readData(ISerialUPS ups)
			throws Exception {

		{
			// Unlike in writeData, a failure of the "G" exchange here propagates to the caller.
			IUPSStatus upsStatusDataModel = (IUPSStatus)DataModelRegistry.getDataModel(IUPSStatus.class);
			if(upsStatusDataModel != null) {

				String output = ups.writeAndRead("G");

				if((upsStatusDataModel.getAgentHsmStatus().equals("UPS_POWER_FAIL_STATE")) && (output.equals("K"))) {
					logger.info("Detected PowerChute Agent in a Simple Signalling Configuration and IE Card/Share-UPS has instructed UPS/PowerChute Agent to Shutdown.");
					// The faked value replaces the real read entirely; no supported list is
					// published and the setting is not queried.
					return fakeLowRuntimeWarning();
				}
			}
		}

		// Each supported entry is a count of minutes, so "02" becomes 120 seconds.
		Vector<String> availableMinutes = UPSSupportedCommandsUtil.getAvailableCommands(theUpslinkCmd.charAt(0));
		ArrayList<Integer> availableSeconds = new ArrayList<>();

		for (String minutes : availableMinutes) {
			Integer minutesInt = Integer.valueOf(minutes);
			Integer seconds = minutesInt * 60;
			availableSeconds.add(seconds);
		}

		if(!availableSeconds.isEmpty()) {
			// Sorted ascending before publishing; an empty list publishes nothing.
			Collections.sort(availableSeconds);
			IBatterySystem batterySystem = (IBatterySystem)DataModelRegistry.getDataModel(IBatterySystem.class);

			if(batterySystem != null) {
				batterySystem.setSelectedLowRuntimeWarningSettingValueNames(availableSeconds);
			}
		}

		String serialData = ups.writeAndRead(theUpslinkCmd);
		MicroLinkBinaryPointInteger lowRuntimeWarning = null;

		if(serialData != null) {
			if(serialData.contains(":")) {
				// When the reply contains a colon, only its first four characters are parsed as
				// minutes.
				serialData = serialData.substring(0, 4);
			}
			Integer convertedData = Integer.parseInt(serialData);
			// "05" becomes "300"; a non-numeric reply throws NumberFormatException to the caller.
			String convertedDataInSeconds = String.valueOf(convertedData*60);
			lowRuntimeWarning = new MicroLinkBinaryPointInteger(theSize, this.theSigned);
			lowRuntimeWarning.setBinaryPointInformation(theBPlocation, theDDPlocation);
			lowRuntimeWarning.setBPIFromDecimalString(convertedDataInSeconds);
		}

		// Null when the UPS gave no reply.
		return lowRuntimeWarning;
	}

	/** 
	 * Set theBPlocation
	 * 
	 * @param theBPlocation
	 * @return LowRuntimeWarningTranslator
	 */  
	public LowRuntimeWarningTranslator setBPLocation(int theBPlocation) { 
		this.theBPlocation = theBPlocation; 
		return this; 
	}

	/** 
	 * Set theDDPlocation
	 * 
	 * @param theDDPlocation
	 * @return LowRuntimeWarningTranslator
	 */  	
	public LowRuntimeWarningTranslator setDDPlocation(int theDDPlocation) { 
		this.theDDPlocation = theDDPlocation; 
		return this; 
	}

	@Override
	public Integer[] getRange(ISerialUPS ups) {
		// No range is reported for this setting; callers always get null.
		return null;
	}
	
	/**
	* LowRuntimeWarning: Fake its value when IE Card: Transition State is held at UPS_POWER_FAIL_STATE
	* @return the faked value, or null if it could not be built
	*/
	private MicroLinkBinaryPointInteger fakeLowRuntimeWarning() {
		logger.traceEntry();
		MicroLinkBinaryPointInteger fakedLowRuntimeWarning = null;

		try {
			IOSShutdown osShutdownDataModel = (IOSShutdown)DataModelRegistry.getDataModel(IOSShutdown.class);

			if(osShutdownDataModel != null) {
				// Ten seconds are added to the total app and OS shutdown time, so a total of 120
				// gives 130 seconds.
				Integer androidShutdownTime = (osShutdownDataModel.getTotalAppAndOSShutdownDuration() + 10);

				// Two bytes, unsigned, with no binary-point shift, regardless of the instance
				// fields.
				fakedLowRuntimeWarning = new MicroLinkBinaryPointInteger(2, false);
				fakedLowRuntimeWarning.setBinaryPointInformation(0, 0);
				fakedLowRuntimeWarning.setBPIFromDecimalString(androidShutdownTime.toString());

				logger.debug("Faking FQUID.LOW_RUNTIME_WARNING: FQUID = 02:04.05.31. Returning " + androidShutdownTime + " Seconds.");
			} 
		} catch (Exception e) {
			logger.error("LOW RUNTIME WARNING: MicroLinkBinaryPointInteger manipulation occurred: " + e.getMessage());
			// Any failure gives null, as does a missing IOSShutdown model.
			fakedLowRuntimeWarning = null;
		}

		return logger.traceExit(fakedLowRuntimeWarning);
	}
}
