/*
 * Looks up the service request local home by its JNDI name, with a new InitialContext on each
 * call.
 */
package net.pelrazo.hq.rt.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RtSvcReqUtil {

    public static RtSvcReqLocalHome getLocalHome() throws NamingException {
        return (RtSvcReqLocalHome) new InitialContext().lookup(RtSvcReqLocalHome.JNDI_NAME);
    }
}
