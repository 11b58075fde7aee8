package com.meldevo.datamodel;

/**
 * State of the agent's connection to SmartConnect.
 */
public enum ConnectionStatus
{
    UNPROVISIONED,
    PENDING,
    PROVISIONING_FAILURE,
    PROVISIONING_FAILURE_TIMESYNC,
    CONNECTED,
    CONNECTION_FAILURE,
    CERTIFICATE_FAILURE;
}
