package net.pelrazo.hq.authz.shared;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the AuthzSubjectManager session bean.
 */
public interface AuthzSubjectManagerLocal extends EJBLocalObject {

    public AuthzSubjectValue findOverlord();
}
