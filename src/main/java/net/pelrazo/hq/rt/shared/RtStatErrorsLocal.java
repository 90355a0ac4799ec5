package net.pelrazo.hq.rt.shared;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the RtStatErrors entity bean: the number of times one error code was seen in one request stat.
 */
public interface RtStatErrorsLocal extends EJBLocalObject {

    public Integer getErrorCount();

    public void setErrorCount(Integer errorCount);

    public RtStatErrorsValue getRtStatErrorsValue();

    public RtErrorCodeLocal getRtErrorCode();

    public void setRtErrorCode(RtErrorCodeLocal rtErrorCode);

    public RtRequestStatLocal getRtRequestStat();

    public void setRtRequestStat(RtRequestStatLocal rtRequestStat);
}
