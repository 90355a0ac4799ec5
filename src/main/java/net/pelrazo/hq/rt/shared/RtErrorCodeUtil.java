/*
 * Looks up RtErrorCodeLocalHome under its JNDI_NAME through a new InitialContext on every call.
 */
package net.pelrazo.hq.rt.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RtErrorCodeUtil {

    public static RtErrorCodeLocalHome getLocalHome() throws NamingException {
        return (RtErrorCodeLocalHome) new InitialContext().lookup(RtErrorCodeLocalHome.JNDI_NAME);
    }
}
