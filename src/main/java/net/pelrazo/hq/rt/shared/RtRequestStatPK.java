/*
 * Wraps one Integer id as the RtRequestStat primary key, and equals and hashCode depend on that id
 * only.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Primary key of the RtRequestStat entity bean.
 */
public class RtRequestStatPK implements Serializable {

    /**
     * The id is public and mutable, so set it only before the key goes into a hash structure.
     */
    public Integer id;

    public RtRequestStatPK() {}

    public RtRequestStatPK(Integer id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        // Null ids compare equal, consistent with hashCode returning 0 for null.
        return o instanceof RtRequestStatPK && java.util.Objects.equals(this.id, ((RtRequestStatPK) o).id);
    }

    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    public String toString() {
        return "RtRequestStatPK[" + this.id + "]";
    }
}
