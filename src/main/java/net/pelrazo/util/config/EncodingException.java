package net.pelrazo.util.config;

/**
 * Raised when a configuration cannot be decoded.
 */
public class EncodingException extends Exception {

    public EncodingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
