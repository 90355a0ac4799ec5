package net.pelrazo.hq.rt.shared;

import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the RtSvcReq entity bean: a URL of a service that RT data was recorded for.
 */
public interface RtSvcReqLocal extends EJBLocalObject {

    public String getUrl();

    public void setUrl(String url);

    public Integer getSvcID();

    public void setSvcID(Integer svcID);

    public RtSvcReqValue getRtSvcReqValue();

    public Set getRtRequestStat();

    public void setRtRequestStat(Set st);
}
