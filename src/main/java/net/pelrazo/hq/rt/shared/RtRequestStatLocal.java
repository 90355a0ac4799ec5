/*
 * Exposes one stored RtRequestStat: a link to its RtSvcReqLocal, its stat-error set, a value
 * object, a RequestStat view and accessors for each timing field. The accessors use Double, Long
 * and Integer where RequestStat uses double, long and int, so copying between the two needs
 * boxing. Here begin and end are named beginTime and endTime.
 */
package net.pelrazo.hq.rt.shared;

import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the RtRequestStat entity bean: the timings and error counts of one URL over one interval.
 */
public interface RtRequestStatLocal extends EJBLocalObject {

    public RtSvcReqLocal getRtSvcReq();

    public void setRtSvcReq(RtSvcReqLocal rtSvcReq);

    public Set getRtStatErrors();

    public void setRtStatErrors(Set rtStatErrors);

    public RtRequestStatValue getRtRequestStatValue();

    public RequestStat getRequestStat();

    public Double getMin();

    public void setMin(Double min);

    public Double getMax();

    public void setMax(Double max);

    public Double getTotal();

    public void setTotal(Double total);

    public Integer getCount();

    public void setCount(Integer count);

    public Long getBeginTime();

    public void setBeginTime(Long beginTime);

    public Long getEndTime();

    public void setEndTime(Long endTime);

    public Integer getSvcType();

    public void setSvcType(Integer svcType);
}
