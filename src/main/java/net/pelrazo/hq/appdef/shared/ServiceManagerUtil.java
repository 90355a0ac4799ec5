/*
 * Looks up the ServiceManager local home by its JNDI name with a new InitialContext on each call.
 */
package net.pelrazo.hq.appdef.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ServiceManagerUtil {

    public static ServiceManagerLocalHome getLocalHome() throws NamingException {
        return (ServiceManagerLocalHome) new InitialContext().lookup(ServiceManagerLocalHome.JNDI_NAME);
    }
}
