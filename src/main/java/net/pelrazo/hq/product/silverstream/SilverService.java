package net.pelrazo.hq.product.silverstream;

/**
 * A service found on a SilverStream server.
 */
public abstract class SilverService {

    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }
}
