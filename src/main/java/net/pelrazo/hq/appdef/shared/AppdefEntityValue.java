package net.pelrazo.hq.appdef.shared;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.hq.common.SystemException;

/**
 * Reads a server or service, given by its entity id, through the ServiceManager.
 */
public class AppdefEntityValue {

    private AppdefEntityID id;
    private AuthzSubjectValue subject;

    public AppdefEntityValue(AppdefEntityID id, AuthzSubjectValue subject) {
        this.id = id;
        this.subject = subject;
    }

    private ServiceManagerLocal getServiceManager() {
        try {
            return ServiceManagerUtil.getLocalHome().create();
        } catch (NamingException e) {
            throw new SystemException(e);
        } catch (CreateException e) {
            throw new SystemException(e);
        }
    }

    /**
     * A ServiceValue for a service, a ServerLightValue for a server.
     */
    public AppdefResourceValue getResourceValue()
        throws AppdefEntityNotFoundException, PermissionException {
        if (id.getType() == AppdefEntityID.APPDEF_TYPE_SERVICE) {
            return getServiceManager().getServiceById(subject, id.getId());
        }
        return getServiceManager().getServerById(subject, id.getId());
    }

    /**
     * The name of the entity's service or server type.
     */
    public String getTypeName()
        throws AppdefEntityNotFoundException, PermissionException {
        return getResourceValue().getAppdefResourceTypeValue().getName();
    }

    /**
     * A service gives its own id, a server the ids of its services.
     */
    public AppdefEntityID[] getFlattenedServiceIds(AuthzSubjectValue subject)
        throws AppdefEntityNotFoundException, PermissionException {
        if (id.getType() == AppdefEntityID.APPDEF_TYPE_SERVICE) {
            return new AppdefEntityID[] { id };
        }
        return getServiceManager().getServiceIdsByServer(subject, id.getId());
    }
}
