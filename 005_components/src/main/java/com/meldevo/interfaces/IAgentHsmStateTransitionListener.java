package com.meldevo.interfaces;

import com.meldevo.components.AgentHSM.StateTransitionSignal;

/**
 * Told of the transitions of the agent's state machine.
 */
public interface IAgentHsmStateTransitionListener
{
    public void stateTransitionNotify(StateTransitionSignal signal);
}
