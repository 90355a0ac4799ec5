package net.pelrazo.hq.product.silverstream;

/**
 * An EJB deployed in a database of a SilverStream server.
 */
public class SilverEJB extends SilverService {

    private SilverDatabase database;

    public SilverEJB(SilverDatabase database) {
        this.database = database;
    }

    public String toString() {
        return "    EJB " + getName() + " (database " + this.database.getName() + ")";
    }
}
