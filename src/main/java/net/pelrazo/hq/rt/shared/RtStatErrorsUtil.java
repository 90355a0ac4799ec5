/*
 * Looks up the local home of the error-count bean by its JNDI name, building a new InitialContext
 * on each call and caching nothing.
 */
package net.pelrazo.hq.rt.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RtStatErrorsUtil {

    public static RtStatErrorsLocalHome getLocalHome() throws NamingException {
        return (RtStatErrorsLocalHome) new InitialContext().lookup(RtStatErrorsLocalHome.JNDI_NAME);
    }
}
