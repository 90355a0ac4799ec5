/*
 * Wraps the integer id of a service request as a key that compares by value. Keys with equal ids,
 * or both null, are equal and hash alike.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Primary key of the RtSvcReq entity bean.
 */
public class RtSvcReqPK implements Serializable {

    public Integer id;

    public RtSvcReqPK() {}

    public RtSvcReqPK(Integer id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        return o instanceof RtSvcReqPK && java.util.Objects.equals(this.id, ((RtSvcReqPK) o).id);
    }

    /**
     * A null id hashes to 0, which agrees with equals treating two null ids as equal.
     */
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    public String toString() {
        return "RtSvcReqPK[" + this.id + "]";
    }
}
