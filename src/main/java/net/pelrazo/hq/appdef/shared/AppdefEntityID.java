/*
 * Value type that pairs an entity type code with an id within that type; equality, hash and text
 * form all use both fields.
 */
package net.pelrazo.hq.appdef.shared;

import java.io.Serializable;

/**
 * Identifies an entity by its type and its id within that type.
 */
public class AppdefEntityID implements Serializable {

    public static final int APPDEF_TYPE_SERVER  = 2;
    public static final int APPDEF_TYPE_SERVICE = 3;

    private int type;
    private int id;

    public AppdefEntityID(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Boxed form of getID, for APIs that take an Integer.
     */
    public Integer getId() {
        return new Integer(this.id);
    }

    public int getID() {
        return this.id;
    }

    public boolean equals(Object o) {
        return o instanceof AppdefEntityID && ((AppdefEntityID) o).type == this.type
            && ((AppdefEntityID) o).id == this.id;
    }

    /**
     * For example, 3:17 hashes to 3*31+17 = 110.
     */
    public int hashCode() {
        return this.type * 31 + this.id;
    }

    /**
     * Gives "type:id", for example "3:17".
     */
    public String toString() {
        return this.type + ":" + this.id;
    }
}
