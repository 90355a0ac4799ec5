/*
 * Local home bound under LocalAuthzSubjectManager in JNDI; create gives an
 * AuthzSubjectManagerLocal.
 */
package net.pelrazo.hq.authz.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AuthzSubjectManagerLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalAuthzSubjectManager";

    public AuthzSubjectManagerLocal create()
        throws CreateException;
}
