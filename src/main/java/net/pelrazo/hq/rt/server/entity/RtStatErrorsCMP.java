/*
 * Container-managed layer for the per-code error count entity. Callbacks forward to the parent
 * class. A cached value object is refreshed from the count, the id and both related entities on
 * each call, and released on passivation.
 */
package net.pelrazo.hq.rt.server.entity;

import javax.ejb.EJBException;

import net.pelrazo.hq.rt.shared.RtStatErrorsValue;

/**
 * Container-managed implementation of the RtStatErrors Entity EJB.
 *
 * Let the EJB Container generate abstract getters and setters 
 * from the 'ejb-jar.xml'. 
 */
public abstract class RtStatErrorsCMP 
    extends RtStatErrorsEJBImpl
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
        // Released so that a pooled instance reused for another row does not overwrite an object a
        // caller still holds.
        RtStatErrorsValue = null;
    }
    
    public void setEntityContext(javax.ejb.EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove()
        throws java.rmi.RemoteException, javax.ejb.RemoveException {

        super.ejbRemove();
    }


    private RtStatErrorsValue RtStatErrorsValue = null;

    /**
     * Returns the same instance on each call with its fields overwritten, so earlier holders see
     * the new values.
     */
    public RtStatErrorsValue getRtStatErrorsValue() {

        if (RtStatErrorsValue==null)
            RtStatErrorsValue = new RtStatErrorsValue();
        try {
            RtStatErrorsValue.setErrorCount(getErrorCount());
            RtStatErrorsValue.setId(getId());
            
            // Each related entity is turned into its own value object, so this call also refreshes
            // the error code's cached value and the request statistic's, which in turn rebuilds
            // its service request value. A missing relation is stored as null. Any failure along
            // that chain surfaces as an EJBException.
            if (getRtErrorCode()!=null)
                RtStatErrorsValue.setRtErrorCode(
                    getRtErrorCode().getRtErrorCodeValue()); 
            else
                RtStatErrorsValue.setRtErrorCode(null);
                        
            if (getRtRequestStat()!=null)
                RtStatErrorsValue.setRtRequestStat(
                    getRtRequestStat().getRtRequestStatValue());
            else
                RtStatErrorsValue.setRtRequestStat(null);
        } catch (Exception e) { throw new EJBException(e); }
        
        return RtStatErrorsValue;
    }
    
    public abstract Integer getErrorCount();
    
    public abstract void setErrorCount(Integer errorCount);
    
    public abstract Integer getId();
    
    public abstract void setId(Integer id);

}
