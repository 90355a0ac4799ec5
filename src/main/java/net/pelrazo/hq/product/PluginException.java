package net.pelrazo.hq.product;

/**
 * Raised by product plugins when an operation on the managed product fails.
 */
public class PluginException extends Exception {

    public PluginException(String msg) {
        super(msg);
    }

    public PluginException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
