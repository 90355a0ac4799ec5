package net.pelrazo.hq.rt.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the RtRequestStat entity bean: the timings and error counts of one URL over one interval.
 */
public interface RtRequestStatLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalRtRequestStat";

    public RtRequestStatLocal create(RequestStat rs, RtSvcReqPK rtspk)
        throws CreateException;

    public RtRequestStatLocal findByPrimaryKey(RtRequestStatPK pk)
        throws FinderException;

    public java.util.Collection findBySvcID(RtSvcReqLocal svcReq)
        throws FinderException;

    public java.util.Collection findBySvcIDDateType(RtSvcReqLocal svcReq, Long begin, Long end, Integer svcType)
        throws FinderException;

    public java.util.Collection findBySvcAndDate(Integer svcID, Long begin, Long end)
        throws FinderException;
}
