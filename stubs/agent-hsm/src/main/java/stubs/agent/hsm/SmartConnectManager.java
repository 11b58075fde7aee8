package stubs.agent.hsm;

import com.meldevo.datamodel.ConnectionStatus;
import com.meldevo.datamodel.ISmartConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the agent's SmartConnect manager: it holds the connection status and the send
 * schedule, which each startSendingData replaces; the schedules set so far are kept in order as
 * "initialDelay/period".
 */
public class SmartConnectManager implements ISmartConnectManager
{
    private ConnectionStatus theStatus = ConnectionStatus.UNPROVISIONED;
    private final List<String> theSchedules = new ArrayList<>();

    public synchronized void setConnectionStatus(ConnectionStatus aStatus)
    {
        theStatus = aStatus;
    }

    @Override
    public synchronized ConnectionStatus getConnectionStatus()
    {
        return theStatus;
    }

    @Override
    public synchronized void startSendingData(int initialDelaySeconds, int periodSeconds)
    {
        theSchedules.add(initialDelaySeconds + "/" + periodSeconds);
    }

    /** @return the schedules set so far, the current one last */
    public synchronized List<String> getSchedules()
    {
        return new ArrayList<>(theSchedules);
    }
}
