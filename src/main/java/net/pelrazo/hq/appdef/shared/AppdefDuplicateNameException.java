package net.pelrazo.hq.appdef.shared;

/**
 * Raised when a resource would take a name another resource has.
 */
public class AppdefDuplicateNameException extends Exception {

    public AppdefDuplicateNameException(String msg) {
        super(msg);
    }
}
