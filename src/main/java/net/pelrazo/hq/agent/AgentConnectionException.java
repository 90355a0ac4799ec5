package net.pelrazo.hq.agent;

/**
 * Raised when the agent cannot be reached.
 */
public class AgentConnectionException extends Exception {

    public AgentConnectionException(String msg) {
        super(msg);
    }
}
