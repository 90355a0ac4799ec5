/*
 * Service value whose id is kept in the base class as a service-type entity id. The RT flags are
 * mutable, so a caller can change them and pass the value to updateService.
 */
package net.pelrazo.hq.appdef.shared;

/**
 * A service with its response time flags and the server it runs on.
 */
public class ServiceValue extends AppdefResourceValue {

    private boolean endUserRt;
    private boolean serviceRt;
    private ServerLightValue server;

    public ServiceValue(Integer id, String name, AppdefResourceTypeValue type,
                        boolean endUserRt, boolean serviceRt, ServerLightValue server) {
        // The id is unboxed here, so a null id fails with NullPointerException.
        super(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, id.intValue()), name, type);
        this.endUserRt = endUserRt;
        this.serviceRt = serviceRt;
        this.server = server;
    }

    public Integer getId() {
        // Derived from the entity id, so it equals the id passed to the constructor.
        return getEntityId().getId();
    }

    public boolean getEndUserRt() {
        return this.endUserRt;
    }

    public void setEndUserRt(boolean endUserRt) {
        this.endUserRt = endUserRt;
    }

    public boolean getServiceRt() {
        return this.serviceRt;
    }

    public void setServiceRt(boolean serviceRt) {
        this.serviceRt = serviceRt;
    }

    public ServerLightValue getServer() {
        return this.server;
    }
}
