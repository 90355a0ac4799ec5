/*
 * Wraps the integer id of an error-count row as a key that compares by value. Two keys are equal
 * when their ids are equal or both null, and they then hash alike.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Primary key of the RtStatErrors entity bean.
 */
public class RtStatErrorsPK implements Serializable {

    public Integer id;

    /**
     * Leaves id null, which hashes to 0.
     */
    public RtStatErrorsPK() {}

    public RtStatErrorsPK(Integer id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        return o instanceof RtStatErrorsPK && java.util.Objects.equals(this.id, ((RtStatErrorsPK) o).id);
    }

    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    public String toString() {
        return "RtStatErrorsPK[" + this.id + "]";
    }
}
