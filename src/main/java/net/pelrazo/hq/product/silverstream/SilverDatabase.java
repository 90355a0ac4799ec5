package net.pelrazo.hq.product.silverstream;

/**
 * A database of a SilverStream server.
 */
public class SilverDatabase extends SilverService {

    public String toString() {
        return "Database " + getName();
    }
}
