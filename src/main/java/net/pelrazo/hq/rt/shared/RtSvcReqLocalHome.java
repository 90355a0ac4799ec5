package net.pelrazo.hq.rt.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the RtSvcReq entity bean: a URL of a service that RT data was recorded for.
 */
public interface RtSvcReqLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalRtSvcReq";

    public RtSvcReqLocal create(String url, Integer sid)
        throws CreateException;

    public RtSvcReqLocal findByPrimaryKey(RtSvcReqPK pk)
        throws FinderException;

    public java.util.Collection findBySvc(Integer svcID)
        throws FinderException;

    public RtSvcReqLocal findByUrlAndSvc(String url, Integer svcID)
        throws FinderException;
}
