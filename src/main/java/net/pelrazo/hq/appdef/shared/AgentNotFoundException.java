package net.pelrazo.hq.appdef.shared;

/**
 * Raised when no agent serves an entity.
 */
public class AgentNotFoundException extends Exception {

    public AgentNotFoundException(String msg) {
        super(msg);
    }
}
