package net.pelrazo.hq.agent;

/**
 * Raised when the agent answers a command with an error.
 */
public class AgentRemoteException extends Exception {

    public AgentRemoteException(String msg) {
        super(msg);
    }
}
