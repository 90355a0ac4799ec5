package net.pelrazo.hq.appdef.shared;

/**
 * Raised when an entity is not in the database.
 */
public class AppdefEntityNotFoundException extends Exception {

    public AppdefEntityNotFoundException(String msg) {
        super(msg);
    }
}
