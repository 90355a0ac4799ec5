/*
 * Local view of ServiceManager: it reads a service with its server, reads a server, or lists a
 * server's service ids, and saves a service's RT flags.
 */
package net.pelrazo.hq.appdef.shared;

import javax.ejb.EJBLocalObject;

import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;

/**
 * Local interface of the ServiceManager session bean.
 */
public interface ServiceManagerLocal extends EJBLocalObject {

    public ServiceValue getServiceById(AuthzSubjectValue subject, Integer id)
        throws AppdefEntityNotFoundException, PermissionException;

    /**
     * Writes only the end user and service RT flags of svc.
     */
    public void updateService(AuthzSubjectValue subject, ServiceValue svc)
        throws PermissionException, UpdateException, AppdefDuplicateNameException;

    public ServerLightValue getServerById(AuthzSubjectValue subject, Integer id)
        throws AppdefEntityNotFoundException, PermissionException;

    public AppdefEntityID[] getServiceIdsByServer(AuthzSubjectValue subject, Integer serverId)
        throws PermissionException;
}
