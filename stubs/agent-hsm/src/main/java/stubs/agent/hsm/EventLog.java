package stubs.agent.hsm;

import com.meldevo.datamodel.IEventGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the agent's event log: it keeps the events that are raised and not cleared yet,
 * and the log of every raise and clear ("NearEnd raised", "Ok cleared", ...).
 */
public class EventLog implements IEventGenerator
{
    private final Set<String> theActiveEvents = new TreeSet<>();
    private final List<String> theLog = new ArrayList<>();

    /** @return the names of the battery-life events raised and not cleared */
    public synchronized Set<String> getActiveEvents()
    {
        return new TreeSet<>(theActiveEvents);
    }

    /** @return every raise and clear so far, in order */
    public synchronized List<String> getLog()
    {
        return new ArrayList<>(theLog);
    }

    private synchronized void raise(String anEvent)
    {
        theActiveEvents.add(anEvent);
        theLog.add(anEvent + " raised");
    }

    private synchronized void clear(String anEvent)
    {
        theActiveEvents.remove(anEvent);
        theLog.add(anEvent + " cleared");
    }

    @Override
    public void logBatteryLifeOkRaise()
    {
        raise("Ok");
    }

    @Override
    public void logBatteryLifeOkClear()
    {
        clear("Ok");
    }

    @Override
    public void logBatteryLifeNearEndRaise()
    {
        raise("NearEnd");
    }

    @Override
    public void logBatteryLifeNearEndClear()
    {
        clear("NearEnd");
    }

    @Override
    public void logBatteryLifeNearEndAckRaise()
    {
        raise("NearEndAck");
    }

    @Override
    public void logBatteryLifeNearEndAckClear()
    {
        clear("NearEndAck");
    }

    @Override
    public void logBatteryLifeExceededRaise()
    {
        raise("Exceeded");
    }

    @Override
    public void logBatteryLifeExceededClear()
    {
        clear("Exceeded");
    }

    @Override
    public void logBatteryLifeExceededAckRaise()
    {
        raise("ExceededAck");
    }

    @Override
    public void logBatteryLifeExceededAckClear()
    {
        clear("ExceededAck");
    }
}
