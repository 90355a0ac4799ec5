package net.pelrazo.hq.product.server.session;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import net.pelrazo.hq.appdef.shared.AppdefEntityValue;
import net.pelrazo.hq.product.PluginNotFoundException;
import net.pelrazo.hq.product.RtPluginManager;
import net.pelrazo.util.config.ConfigResponse;
import net.pelrazo.util.config.ConfigSchema;

/**
 * Session bean that gives the plugin managers. The only one is the response time plugin manager,
 * "responsetime".
 *
 * @ejb:bean name="ProductManager"
 *      local-jndi-name="LocalProductManager"
 *      view-type="local"
 *      type="Stateless"
 *
 * @ejb:transaction type="REQUIRED"
 */
public class ProductManagerEJBImpl
    implements SessionBean
{
    private RtPluginManager rtPluginManager = null;

    /**
     * @ejb:interface-method
     */
    public RtPluginManager getPluginManager(String name)
        throws PluginNotFoundException
    {
        if (!"responsetime".equals(name)) {
            throw new PluginNotFoundException("No plugin manager " + name);
        }
        return rtPluginManager;
    }

    /**
     * The config schema of the type's plugin.
     *
     * @ejb:interface-method
     */
    public ConfigSchema getPluginConfigSchema(RtPluginManager pm, AppdefEntityValue entityValue,
                                              ConfigResponse baseResponse, String typeName)
        throws PluginNotFoundException
    {
        return pm.getConfigSchema(typeName);
    }

    public void ejbCreate()
    {
        rtPluginManager = new RtPluginManager();
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbRemove()
    {
    }

    public void setSessionContext(SessionContext sessionContext)
    {
    }
}
