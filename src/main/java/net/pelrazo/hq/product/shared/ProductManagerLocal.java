/*
 * Declares the two calls that ProductManagerEJBImpl exposes to callers in the same JVM. A caller
 * gets an instance of this view from ProductManagerLocalHome.create.
 */
package net.pelrazo.hq.product.shared;

import javax.ejb.EJBLocalObject;

import net.pelrazo.hq.appdef.shared.AppdefEntityValue;
import net.pelrazo.hq.product.PluginNotFoundException;
import net.pelrazo.hq.product.RtPluginManager;
import net.pelrazo.util.config.ConfigResponse;
import net.pelrazo.util.config.ConfigSchema;

/**
 * Local interface of the ProductManager session bean.
 */
public interface ProductManagerLocal extends EJBLocalObject {

    /**
     * Only the name "responsetime" yields a manager. Any other name, null included, throws
     * PluginNotFoundException.
     */
    public RtPluginManager getPluginManager(String name)
        throws PluginNotFoundException;

    /**
     * Asks pm for the schema of typeName, so pm must not be null.
     */
    public ConfigSchema getPluginConfigSchema(RtPluginManager pm, AppdefEntityValue entityValue,
                                              ConfigResponse baseResponse, String typeName)
        throws PluginNotFoundException;
}
