package stubs.agent;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IOutputSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the agent's data model: the objects the agent registers in DataModelRegistry for
 * its UPS power source. It holds the agent's state that the translators read and keeps the lists
 * of allowed values they publish.
 */
public class AgentDataModel implements IOutputSystem, IBatterySystem, IOSShutdown, IUPSStatus, IUPSCapabilities,
		IOutletSystem, ISwitchedOutletGroup, IPCBESettings
{
	private volatile String theAgentHsmStatus = "UPS_ONLINE_STATE";
	private volatile boolean isBackUPS = false;
	private volatile Locale theLocale = Locale.ENGLISH;
	private final int theShutdownDuration = 120;

	private volatile List<Integer> theHighVoltages;
	private volatile List<Integer> theLowVoltages;
	private volatile List<Integer> theLowRuntimeWarnings;
	private volatile List<Integer> theTurnOffCountdowns;
	private volatile List<Integer> theTurnOnCountdowns;
	private volatile List<Integer> theMinimumReturns;

	/**
	 * Registers this model in DataModelRegistry under each interface it implements.
	 */
	public AgentDataModel register()
	{
		for (Class<?> dataModelInterface : getClass().getInterfaces())
		{
			DataModelRegistry.register(dataModelInterface, this);
		}
		return this;
	}

	public void setAgentHsmStatus(String aStateName)
	{
		theAgentHsmStatus = aStateName;
	}

	public void setBackUPS(boolean anIsBackUPS)
	{
		isBackUPS = anIsBackUPS;
	}

	public void setLocale(Locale aLocale)
	{
		theLocale = aLocale;
	}

	@Override
	public String getAgentHsmStatus()
	{
		return theAgentHsmStatus;
	}

	@Override
	public boolean isInAgentHsmStatus(String aStateName)
	{
		return theAgentHsmStatus.equals(aStateName);
	}

	@Override
	public boolean isBackUPS()
	{
		return isBackUPS;
	}

	@Override
	public Locale getLocale()
	{
		return theLocale;
	}

	@Override
	public int getTotalAppAndOSShutdownDuration()
	{
		return theShutdownDuration;
	}

	@Override
	public ISwitchedOutletGroup getPCBEOutletGroup()
	{
		return this;
	}

	@Override
	public void setSelectedHighVoltageSettingValueNames(List<Integer> aValues)
	{
		theHighVoltages = List.copyOf(aValues);
	}

	@Override
	public void setSelectedLowVoltageSettingValueNames(List<Integer> aValues)
	{
		theLowVoltages = List.copyOf(aValues);
	}

	@Override
	public void setSelectedLowRuntimeWarningSettingValueNames(List<Integer> aValues)
	{
		theLowRuntimeWarnings = List.copyOf(aValues);
	}

	@Override
	public void setAllowedTurnOffCountdownSettings(List<Integer> aValues)
	{
		theTurnOffCountdowns = List.copyOf(aValues);
	}

	@Override
	public void setAllowedTurnOnCountdownSettings(List<Integer> aValues)
	{
		theTurnOnCountdowns = List.copyOf(aValues);
	}

	@Override
	public void setAllowedMinimumReturnSettings(List<Integer> aValues)
	{
		theMinimumReturns = List.copyOf(aValues);
	}

	public List<Integer> getHighVoltageSettings()
	{
		return theHighVoltages;
	}

	public List<Integer> getLowVoltageSettings()
	{
		return theLowVoltages;
	}

	public List<Integer> getLowRuntimeWarningSettings()
	{
		return theLowRuntimeWarnings;
	}

	public List<Integer> getTurnOffCountdownSettings()
	{
		return theTurnOffCountdowns;
	}

	public List<Integer> getTurnOnCountdownSettings()
	{
		return theTurnOnCountdowns;
	}

	public List<Integer> getMinimumReturnSettings()
	{
		return theMinimumReturns;
	}
}
