/*
 * Carries a service request as a serializable bean: its id, URL and service id. RtRequestStatValue
 * holds one of these to tie a stat to its URL and service.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Value object of the RtSvcReq entity bean.
 */
public class RtSvcReqValue implements Serializable {

    private Integer id;
    private String url;
    private Integer svcID;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getSvcID() {
        return this.svcID;
    }

    public void setSvcID(Integer svcID) {
        this.svcID = svcID;
    }
}
