/*
 * Looks up RtRequestStatLocalHome by its JNDI_NAME through a fresh InitialContext on each call.
 */
package net.pelrazo.hq.rt.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RtRequestStatUtil {

    public static RtRequestStatLocalHome getLocalHome() throws NamingException {
        return (RtRequestStatLocalHome) new InitialContext().lookup(RtRequestStatLocalHome.JNDI_NAME);
    }
}
