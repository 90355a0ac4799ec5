package net.pelrazo.hq.rt.shared;

import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the RtErrorCode entity bean: a request status code that RT data counts.
 */
public interface RtErrorCodeLocal extends EJBLocalObject {

    public Integer getCode();

    public void setCode(Integer code);

    public String getDesc();

    public void setDesc(String desc);

    public RtErrorCodeValue getRtErrorCodeValue();

    public Set getRtStatErrors();

    public void setRtStatErrors(Set rtStatErrors);
}
