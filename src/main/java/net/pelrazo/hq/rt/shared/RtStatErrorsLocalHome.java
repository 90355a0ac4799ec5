package net.pelrazo.hq.rt.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the RtStatErrors entity bean: the number of times one error code was seen in one request stat.
 */
public interface RtStatErrorsLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalRtStatErrors";

    public RtStatErrorsLocal create(Integer code, Integer count, RtRequestStatPK statPK)
        throws CreateException;

    public RtStatErrorsLocal findByPrimaryKey(RtStatErrorsPK pk)
        throws FinderException;
}
