/*
 * Wraps one Integer id as the RtErrorCode primary key, with equality and hashing based on that id
 * alone.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Primary key of the RtErrorCode entity bean.
 */
public class RtErrorCodePK implements Serializable {

    /**
     * The id is public and mutable, so changing it while the key sits in a hash map hides the key
     * from lookup.
     */
    public Integer id;

    public RtErrorCodePK() {}

    public RtErrorCodePK(Integer id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        // Objects.equals makes two null ids equal, which matches hashCode returning 0 for null.
        return o instanceof RtErrorCodePK && java.util.Objects.equals(this.id, ((RtErrorCodePK) o).id);
    }

    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    public String toString() {
        return "RtErrorCodePK[" + this.id + "]";
    }
}
