package net.pelrazo.hq.appdef.shared;

/**
 * Raised when a required configuration of an entity is not stored.
 */
public class ConfigFetchException extends Exception {

    public ConfigFetchException(String msg) {
        super(msg);
    }
}
