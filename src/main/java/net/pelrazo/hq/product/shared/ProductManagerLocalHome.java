/*
 * Home that creates ProductManagerLocal views. JNDI_NAME matches the bean's local-jndi-name,
 * LocalProductManager.
 */
package net.pelrazo.hq.product.shared;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ProductManagerLocalHome extends EJBLocalHome {

    public static final String JNDI_NAME = "LocalProductManager";

    public ProductManagerLocal create()
        throws CreateException;
}
