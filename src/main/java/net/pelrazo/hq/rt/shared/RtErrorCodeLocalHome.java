package net.pelrazo.hq.rt.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the RtErrorCode entity bean: a request status code that RT data counts.
 */
public interface RtErrorCodeLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalRtErrorCode";

    public RtErrorCodeLocal create(Integer code, String desc)
        throws CreateException;

    public RtErrorCodeLocal findByPrimaryKey(RtErrorCodePK pk)
        throws FinderException;

    public RtErrorCodeLocal findByErrorCode(Integer code)
        throws FinderException;
}
