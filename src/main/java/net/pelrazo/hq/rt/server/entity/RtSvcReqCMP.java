/*
 * Lets the container supply the persistent url, svcID and id accessors, while each lifecycle
 * callback passes straight through to RtSvcReqEJBImpl. On top of that it keeps one cached
 * RtSvcReqValue per bean instance. The cache is refreshed from the current fields on every
 * getRtSvcReqValue call and dropped when the instance is passivated.
 */
package net.pelrazo.hq.rt.server.entity;

import javax.ejb.EJBException;

import net.pelrazo.hq.rt.shared.RtSvcReqValue;

/**
 * Container-managed implementation of the RtSvcReq Entity EJB.
 *
 * Let the EJB Container generate abstract getters and setters
 * from the 'ejb-jar.xml'.
 */
public abstract class RtSvcReqCMP
    extends RtSvcReqEJBImpl
    implements javax.ejb.EntityBean {

    public void ejbLoad()
        throws java.rmi.RemoteException {

        super.ejbLoad();
    }

    public void ejbStore()
        throws java.rmi.RemoteException {

        super.ejbStore();
    }

    public void ejbActivate()
        throws java.rmi.RemoteException {

        super.ejbActivate();
    }

    public void ejbPassivate()
        throws java.rmi.RemoteException {

        super.ejbPassivate();
        // Dropping the cache means an instance reused for another entity starts with a fresh value
        // object.
        RtSvcReqValue = null;
    }

    public void setEntityContext(javax.ejb.EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove()
        throws java.rmi.RemoteException, javax.ejb.RemoveException {

        super.ejbRemove();
    }


    private RtSvcReqValue RtSvcReqValue = null;

    /**
     * Each call overwrites the same cached object, so a value returned earlier changes along with
     * the next call's result.
     */
    public RtSvcReqValue getRtSvcReqValue() {

        if (RtSvcReqValue==null)
            RtSvcReqValue = new RtSvcReqValue();
        // Any exception from the container-made getters is wrapped in an EJBException.
        try {
            RtSvcReqValue.setUrl(getUrl());
            RtSvcReqValue.setSvcID(getSvcID());
            RtSvcReqValue.setId(getId());
        } catch (Exception e) { throw new EJBException(e); }

        return RtSvcReqValue;
    }

    public abstract String getUrl();

    public abstract void setUrl(String url);

    public abstract Integer getSvcID();

    public abstract void setSvcID(Integer svcID);

    public abstract Integer getId();

    public abstract void setId(Integer id);
}
