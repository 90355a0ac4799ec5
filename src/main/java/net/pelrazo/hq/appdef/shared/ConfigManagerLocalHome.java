/*
 * Local home bound under LocalConfigManager in JNDI; create gives a ConfigManagerLocal.
 */
package net.pelrazo.hq.appdef.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ConfigManagerLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalConfigManager";

    public ConfigManagerLocal create()
        throws CreateException;
}
