package com.meldevo.components.AgentHSM;

import com.meldevo.interfaces.IAgentHsmStateTransitionListener;

/**
 * The agent's state machine.
 */
public interface IAgentHsm
{
    /**
     * Registers a listener for the state machine's transitions.
     */
    public void registerStateChangeListener(IAgentHsmStateTransitionListener aListener);
}
