/*
 * Looks up ProductManagerLocalHome under JNDI_NAME with a new InitialContext on each call, and
 * throws NamingException if nothing is bound there.
 */
package net.pelrazo.hq.product.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ProductManagerUtil {

    public static ProductManagerLocalHome getLocalHome() throws NamingException {
        return (ProductManagerLocalHome) new InitialContext().lookup(ProductManagerLocalHome.JNDI_NAME);
    }
}
