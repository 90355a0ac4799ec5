/*
 * Carries one error-count row as a serializable bean: its id, how many times the error was
 * counted, the error code value, and the request stat value it belongs to.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Value object of the RtStatErrors entity bean.
 */
public class RtStatErrorsValue implements Serializable {

    private Integer id;
    private Integer errorCount;
    private RtErrorCodeValue rtErrorCode;
    /**
     * Held by reference only; setting it does not add this object to that stat's error set, so
     * callers keep both sides in step.
     */
    private RtRequestStatValue rtRequestStat;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getErrorCount() {
        return this.errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public RtErrorCodeValue getRtErrorCode() {
        return this.rtErrorCode;
    }

    public void setRtErrorCode(RtErrorCodeValue rtErrorCode) {
        this.rtErrorCode = rtErrorCode;
    }

    public RtRequestStatValue getRtRequestStat() {
        return this.rtRequestStat;
    }

    public void setRtRequestStat(RtRequestStatValue rtRequestStat) {
        this.rtRequestStat = rtRequestStat;
    }
}
