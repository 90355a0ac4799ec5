package net.pelrazo.hq.authz.server.session;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import net.pelrazo.hq.authz.shared.AuthzSubjectValue;

/**
 * Session bean that gives the subjects calls run as.
 *
 * @ejb:bean name="AuthzSubjectManager"
 *      local-jndi-name="LocalAuthzSubjectManager"
 *      view-type="local"
 *      type="Stateless"
 *
 * @ejb:transaction type="REQUIRED"
 */
public class AuthzSubjectManagerEJBImpl
    implements SessionBean
{
    /**
     * The built-in administrator, which may do everything.
     *
     * @ejb:interface-method
     */
    public AuthzSubjectValue findOverlord()
    {
        return new AuthzSubjectValue(new Integer(1), "admin");
    }

    public void ejbCreate()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbRemove()
    {
    }

    public void setSessionContext(SessionContext sessionContext)
    {
    }
}
