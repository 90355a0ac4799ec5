/*
 * Home of RtManagerLocal, bound under JNDI_NAME. Its create method hands out a local view of the
 * bean.
 */
package net.pelrazo.hq.rt.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RtManagerLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalRtManager";

    public RtManagerLocal create()
        throws CreateException;
}
