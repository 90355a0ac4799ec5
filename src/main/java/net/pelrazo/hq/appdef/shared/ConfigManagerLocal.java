/*
 * Local view of the ConfigManager bean; callers get one from ConfigManagerLocalHome.create, and
 * each call runs in the bean's container transaction.
 */
package net.pelrazo.hq.appdef.shared;

import javax.ejb.EJBLocalObject;

import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.util.config.ConfigResponse;
import net.pelrazo.util.config.EncodingException;

/**
 * Local interface of the ConfigManager session bean.
 */
public interface ConfigManagerLocal extends EJBLocalObject {

    /**
     * Returns the product config merged with the typed one; required false allows the typed config
     * to be missing.
     */
    public ConfigResponse getMergedConfigResponse(AuthzSubjectValue subject, String type,
                                                  AppdefEntityID id, boolean required)
        throws AppdefEntityNotFoundException, PermissionException, ConfigFetchException,
               EncodingException;
}
