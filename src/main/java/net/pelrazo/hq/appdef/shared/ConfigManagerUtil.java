/*
 * Looks up the ConfigManager local home by its JNDI name with a new InitialContext on each call.
 */
package net.pelrazo.hq.appdef.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ConfigManagerUtil {

    public static ConfigManagerLocalHome getLocalHome() throws NamingException {
        return (ConfigManagerLocalHome) new InitialContext().lookup(ConfigManagerLocalHome.JNDI_NAME);
    }
}
