/*
 * Finds the AuthzSubjectManager local home through a new InitialContext on each call and casts the
 * JNDI lookup result.
 */
package net.pelrazo.hq.authz.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class AuthzSubjectManagerUtil {

    public static AuthzSubjectManagerLocalHome getLocalHome() throws NamingException {
        return (AuthzSubjectManagerLocalHome) new InitialContext().lookup(AuthzSubjectManagerLocalHome.JNDI_NAME);
    }
}
