/*
 * Carries one request stat between layers as a serializable bean: a min, max and total with a
 * count, a begin and end time, a service type, a set of error entries and the service request it
 * belongs to. Every field is boxed, so each stays null until its setter runs. The bean does no
 * checking and derives nothing: each getter returns exactly what the matching setter stored.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.Set;

/**
 * Value object of the RtRequestStat entity bean.
 */
public class RtRequestStatValue implements Serializable {

    private Integer id;
    private Double min;
    private Double max;
    private Double total;
    private Integer count;
    private Long beginTime;
    private Long endTime;
    private Integer svcType;
    /**
     * Raw Set, so its element type is not enforced here and callers cast what they take out of it.
     */
    private Set rtStatErrors;
    /**
     * The setter keeps the caller's object itself, not a copy, so later changes to that object
     * show through this stat.
     */
    private RtSvcReqValue rtSvcReq;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getMin() {
        return this.min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getMax() {
        return this.max;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public Double getTotal() {
        return this.total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Long beginTime) {
        this.beginTime = beginTime;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getSvcType() {
        return this.svcType;
    }

    public void setSvcType(Integer svcType) {
        this.svcType = svcType;
    }

    public Set getRtStatErrors() {
        return this.rtStatErrors;
    }

    public void setRtStatErrors(Set rtStatErrors) {
        this.rtStatErrors = rtStatErrors;
    }

    public RtSvcReqValue getRtSvcReq() {
        return this.rtSvcReq;
    }

    public void setRtSvcReq(RtSvcReqValue rtSvcReq) {
        this.rtSvcReq = rtSvcReq;
    }
}
