/*
 * Container-managed layer for the error-code entity. Lifecycle callbacks forward to the parent
 * class, and the persistent accessors stay abstract for the container to implement. One value
 * object is cached per bean instance, refilled from those accessors on each request and dropped on
 * passivation.
 */
package net.pelrazo.hq.rt.server.entity;

import javax.ejb.EJBException;

import net.pelrazo.hq.rt.shared.RtErrorCodeValue;

/**
 * Container-managed implementation of the RtErrorCode Entity EJB.
 *
 * Let the EJB Container generate abstract getters and setters 
 * from the 'ejb-jar.xml'. 
 */
public abstract class RtErrorCodeCMP 
    extends RtErrorCodeEJBImpl
    implements javax.ejb.EntityBean {
    
    /**
     * The parent callbacks have empty bodies, so ejbLoad, ejbStore, ejbActivate and ejbRemove here
     * do no work of their own; the container moves the persistent state.
     */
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
        // Dropping the cache keeps a caller who still holds the object from before passivation
        // from seeing it overwritten with another entity's fields once this pooled instance is
        // reused.
        RtErrorCodeValue = null;
    }
    
    /**
     * The context is not kept, so nothing in this class can reach it.
     */
    public void setEntityContext(javax.ejb.EntityContext ctx) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove()
        throws java.rmi.RemoteException, javax.ejb.RemoveException {

        super.ejbRemove();
    }


    public abstract Integer getCode();
    
    public abstract void setCode(Integer code);
    
    public abstract String getDesc();

    public abstract void setDesc(String desc);
    
    public abstract Integer getId();
    
    public abstract void setId(Integer id);


    private RtErrorCodeValue RtErrorCodeValue = null;

    /**
     * Returns the same object on every call for this instance and overwrites its fields each time,
     * so a caller who keeps it sees later refreshes. A null description becomes an empty string,
     * and any failure while reading fields is rethrown as an unchecked EJBException.
     */
    public RtErrorCodeValue getRtErrorCodeValue() {

        if (RtErrorCodeValue==null)
            RtErrorCodeValue = new RtErrorCodeValue();
        try {
            RtErrorCodeValue.setCode(getCode());
            RtErrorCodeValue.setDesc(getDesc() == null ? "" : getDesc());
            RtErrorCodeValue.setRtStatErrors(getRtStatErrors());
            RtErrorCodeValue.setId(getId());
        } catch (Exception e) { throw new EJBException(e); }
        
        return RtErrorCodeValue;
    }

}
