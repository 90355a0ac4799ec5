package net.pelrazo.hq.product;

/**
 * Raised when no plugin exists for a product type.
 */
public class PluginNotFoundException extends PluginException {

    public PluginNotFoundException(String msg) {
        super(msg);
    }
}
