package stubs.ups;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UPS on the serial line (the device behind ISerialUPS). It keeps its own
 * settings, registers and status bits and answers each command from them:
 * <ul>
 * <li>a setting command (for example "u") answers the current value and selects the setting;
 * "-" then steps the selected setting to its next allowed value (after the last comes the
 * first), or answers "NO" when no setting is selected;</li>
 * <li>"Q" answers the status bits as two hex digits; "D" starts or stops a runtime calibration
 * (status bit 0);</li>
 * <li>"K" twice in a row, "S" while on battery (status bit 4) or "@ddd" turn the output off;</li>
 * <li>a register command (for example "9" or "G") answers the register; any other command
 * answers "NA".</li>
 * </ul>
 */
public class SerialUps implements ISerialUPS
{
	public static final int STATUS_RTC = 0;
	public static final int STATUS_ON_LINE = 3;
	public static final int STATUS_ON_BATTERY = 4;

	private final Map<String, List<String>> theSettings = new HashMap<>();
	private final Map<String, Integer> theSettingIndexes = new HashMap<>();
	private final Map<String, String> theRegisters = new HashMap<>();
	private final List<String> theSentCommands = Collections.synchronizedList(new ArrayList<>());
	private int theStatus = 1 << STATUS_ON_LINE;
	private String theSelectedSetting = null;
	private boolean isTurnOffArmed = false;
	private boolean isOutputOn = true;
	private boolean isClosed = false;

	/**
	 * Adds a setting with its allowed values in stepping order.
	 */
	public SerialUps setting(String aCommand, String aCurrentValue, String... anAllowedValues)
	{
		List<String> values = List.of(anAllowedValues);
		theSettings.put(aCommand, values);
		theSettingIndexes.put(aCommand, values.indexOf(aCurrentValue));
		return this;
	}

	public SerialUps register(String aCommand, String aValue)
	{
		theRegisters.put(aCommand, aValue);
		return this;
	}

	public synchronized void setStatusBit(int aBit, boolean anOn)
	{
		theStatus = anOn ? (theStatus | (1 << aBit)) : (theStatus & ~(1 << aBit));
	}

	public synchronized boolean isStatusBitSet(int aBit)
	{
		return ((theStatus >> aBit) & 1) == 1;
	}

	public synchronized boolean isOutputOn()
	{
		return isOutputOn;
	}

	/** @return the commands received so far, in order */
	public List<String> getSentCommands()
	{
		synchronized (theSentCommands)
		{
			return new ArrayList<>(theSentCommands);
		}
	}

	/** Closes the line: every later command throws DeviceClosedException. */
	public synchronized void close()
	{
		isClosed = true;
	}

	@Override
	public String writeAndRead(String aCommand) throws DeviceClosedException
	{
		return writeAndRead(aCommand, true);
	}

	@Override
	public synchronized String writeAndRead(String aCommand, boolean aWaitForReply) throws DeviceClosedException
	{
		if (isClosed)
		{
			throw new DeviceClosedException("Serial line to the UPS is closed");
		}
		theSentCommands.add(aCommand);
		String reply = answer(aCommand);
		return aWaitForReply ? reply : null;
	}

	private String answer(String aCommand)
	{
		boolean isSecondTurnOff = isTurnOffArmed && aCommand.equals("K");
		isTurnOffArmed = false;
		String selected = theSelectedSetting;
		theSelectedSetting = null;

		if (theSettings.containsKey(aCommand))
		{
			theSelectedSetting = aCommand;
			return theSettings.get(aCommand).get(theSettingIndexes.get(aCommand));
		}
		switch (aCommand)
		{
			case "-":
				if (selected == null)
				{
					return "NO";
				}
				theSettingIndexes.put(selected, (theSettingIndexes.get(selected) + 1) % theSettings.get(selected).size());
				return "OK";
			case "Q":
				return String.format("%02X", theStatus);
			case "D":
				setStatusBit(STATUS_RTC, !isStatusBitSet(STATUS_RTC));
				return "OK";
			case "K":
				isTurnOffArmed = !isSecondTurnOff;
				return isSecondTurnOff ? turnOff() : null;
			case "S":
				return isStatusBitSet(STATUS_ON_BATTERY) ? turnOff() : "NO";
			default:
				if (aCommand.matches("@[0-9]{3}"))
				{
					return turnOff();
				}
				return theRegisters.getOrDefault(aCommand, "NA");
		}
	}

	private String turnOff()
	{
		isOutputOn = false;
		setStatusBit(STATUS_ON_LINE, false);
		return "OK";
	}
}
