/*
 * Container-managed layer for the request-statistic entity. Lifecycle callbacks forward to the
 * parent's empty ones, and the persistent fields are abstract for the container to fill. One value
 * object per bean instance is cached, refreshed from the fields on each call and released on
 * passivation.
 */
package net.pelrazo.hq.rt.server.entity;

import javax.ejb.EJBException;

import net.pelrazo.hq.rt.shared.RtRequestStatValue;

/**
 * Container-managed implementation of the RtRequestStat Entity EJB.
 *
 * Let the EJB Container generate abstract getters and setters
 * from the 'ejb-jar.xml'.
 */
public abstract class RtRequestStatCMP
    extends RtRequestStatEJBImpl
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
        // Releasing the cache makes a reused pooled instance start a fresh value object instead of
        // overwriting one a caller may still hold.
        RtRequestStatValue = null;
    }

    public void setEntityContext(javax.ejb.EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove()
        throws java.rmi.RemoteException, javax.ejb.RemoveException {

        super.ejbRemove();
    }


    private RtRequestStatValue RtRequestStatValue = null;

    /**
     * Refills the cached object on every call, so two calls return the same instance carrying the
     * latest field values. The error set is passed on as the getter returns it and is not copied
     * here. Any failure while reading is rethrown as an EJBException.
     */
    public RtRequestStatValue getRtRequestStatValue() {

        if (RtRequestStatValue==null)
            RtRequestStatValue = new RtRequestStatValue();
        try {
            RtRequestStatValue.setRtStatErrors(getRtStatErrors());
            RtRequestStatValue.setMin(getMin());
            RtRequestStatValue.setMax(getMax());
            RtRequestStatValue.setTotal(getTotal());
            RtRequestStatValue.setCount(getCount());
            RtRequestStatValue.setBeginTime(getBeginTime());
            RtRequestStatValue.setEndTime(getEndTime());
            RtRequestStatValue.setSvcType(getSvcType());
            RtRequestStatValue.setId(getId());

            // The related service request is converted to its own value object, so filling this
            // one also fills that. With no related request, the field is set to null rather than
            // left holding a value from an earlier call.
            if (getRtSvcReq()!=null)
                RtRequestStatValue.setRtSvcReq(getRtSvcReq().getRtSvcReqValue());
            else
                RtRequestStatValue.setRtSvcReq(null);

        } catch (Exception e) { throw new EJBException(e); }

        return RtRequestStatValue;
    }


    /* Define Fields */
    
    public abstract Double getMin();

    public abstract void setMin(Double min);

    public abstract Double getMax();

    public abstract void setMax(Double max);

    public abstract Double getTotal();

    public abstract void setTotal(Double total);

    public abstract Integer getCount();

    public abstract void setCount(Integer count);

    public abstract Long getBeginTime();

    public abstract void setBeginTime(Long beginTime);

    public abstract Long getEndTime();
    
    public abstract void setEndTime(Long endTime);

    public abstract Integer getSvcType();
    
    public abstract void setSvcType(Integer svcType);
    
    public abstract Integer getId();
    
    public abstract void setId(Integer id);
    
}
