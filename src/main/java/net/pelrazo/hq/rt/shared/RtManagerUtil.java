/*
 * Finds RtManagerLocalHome under JNDI_NAME through a new InitialContext on each call.
 */
package net.pelrazo.hq.rt.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RtManagerUtil {

    public static RtManagerLocalHome getLocalHome() throws NamingException {
        return (RtManagerLocalHome) new InitialContext().lookup(RtManagerLocalHome.JNDI_NAME);
    }
}
