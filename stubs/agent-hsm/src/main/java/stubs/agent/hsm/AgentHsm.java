package stubs.agent.hsm;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.AgentHSM.StateTransitionSignal;
import com.meldevo.interfaces.IAgentHsmStateTransitionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the agent's state machine: it keeps its registered listeners and tells them when
 * it loses communication with the UPS.
 */
public class AgentHsm implements IAgentHsm
{
    private final List<IAgentHsmStateTransitionListener> theListeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerStateChangeListener(IAgentHsmStateTransitionListener aListener)
    {
        theListeners.add(aListener);
    }

    /**
     * The link to the UPS is lost: every listener gets XXX_TO_NO_COMM.
     */
    public void communicationLost()
    {
        for (IAgentHsmStateTransitionListener listener : theListeners)
        {
            listener.stateTransitionNotify(StateTransitionSignal.XXX_TO_NO_COMM);
        }
    }
}
