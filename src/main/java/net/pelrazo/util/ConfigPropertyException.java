package net.pelrazo.util;

/**
 * Raised when a configuration property is missing or invalid.
 */
public class ConfigPropertyException extends Exception {

    public ConfigPropertyException(String msg) {
        super(msg);
    }
}
