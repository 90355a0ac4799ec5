package net.pelrazo.hq.authz.shared;

/**
 * Raised when a subject may not do what it asks.
 */
public class PermissionException extends Exception {

    public PermissionException(String msg) {
        super(msg);
    }
}
