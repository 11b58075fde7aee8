package com.meldevo.components.AgentHSM;

/**
 * Transitions of the agent's state machine that its listeners are told of.
 */
public enum StateTransitionSignal
{
    /** From any state to the state without communication with the UPS. */
    XXX_TO_NO_COMM;
}
