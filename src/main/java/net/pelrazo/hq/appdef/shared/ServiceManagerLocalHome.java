/*
 * Local home bound under LocalServiceManager in JNDI; create gives a ServiceManagerLocal.
 */
package net.pelrazo.hq.appdef.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ServiceManagerLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalServiceManager";

    public ServiceManagerLocal create()
        throws CreateException;
}
