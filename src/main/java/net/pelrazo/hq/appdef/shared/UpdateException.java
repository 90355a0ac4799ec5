package net.pelrazo.hq.appdef.shared;

/**
 * Raised when a resource cannot be updated.
 */
public class UpdateException extends Exception {

    public UpdateException(String msg) {
        super(msg);
    }
}
