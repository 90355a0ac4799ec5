/*
 * Entity logic for one request statistic. Creation takes a RequestStat sample, assigns a
 * sequence-generated id through the base class and copies timings and counts into persistent
 * fields, then links the owning service request once the entity exists. getRequestStat reverses
 * that path, rebuilding a RequestStat from those fields, the linked request and the per-code error
 * counts. Persistence itself is left to a container-managed subclass, so the lifecycle callbacks
 * here have empty bodies.
 */
package net.pelrazo.hq.rt.server.entity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import net.pelrazo.hq.rt.shared.RequestStat;
import net.pelrazo.hq.rt.shared.RtRequestStatValue;
import net.pelrazo.hq.rt.shared.RtStatErrorsLocal;
import net.pelrazo.hq.rt.shared.RtSvcReqLocal;
import net.pelrazo.hq.rt.shared.RtSvcReqUtil;
import net.pelrazo.util.jdbc.IDGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract, EJB 2.x compliant Entity implementation of the RtRequestStat
 * Entity EJB, representing the responses the server sent back with their
 * time info and failure rates.
 * 
 * This is persistence-agnostic. That is, this class does not care whether it is
 * being persisted using Container-Managed Persistence (CMP) or Bean-Managed
 * Persistence (BMP).
 * 
 * Let the EJB Container generate abstract getters and setters from the
 * 'ejb-jar.xml'.
 */
public abstract class RtRequestStatEJBImpl
    extends RtEntity
    implements javax.ejb.EntityBean {

    public final String SEQUENCE_NAME = "EAM_REQUEST_STAT_ID_SEQ";

    /**
     * The class name serves as both the logger category and the generator's context; this log
     * field hides the one declared in RtEntity.
     */
    public final String ctx = RtRequestStatEJBImpl.class.getName();
    protected Log log = LogFactory.getLog(ctx);
    /**
     * Each bean instance builds its own generator from the sequence name; RtEntity.ejbCreate
     * reaches it through getIDGenerator to set the primary key.
     */
    protected IDGenerator ID_GEN =
        new IDGenerator(ctx, SEQUENCE_NAME, 10, "java:/HypericDS");

    /**
     * Service statistic is recorded for
     * @ejb.interface-method
     * @ejb.relation name="REQUEST_STAT_SERVICE_ID"
     *               role-name="RtRequestStat-has-RtSvcReq"
     *               cascade-delete="yes"
     *               target-ejb="RtSvcReq"
     *               target-role-name="RtSvcReq-belongs-to-a-RtRequestStat"
     *               target-multiple="yes"
     *               target-cascade-delete="yes"
     */
    public abstract RtSvcReqLocal getRtSvcReq();

    /**
     * @ejb.interface-method 
     */
    public abstract void setRtSvcReq(RtSvcReqLocal rtSvcReq);

    /**
     * @ejb.interface-method
     */
    public abstract java.util.Set getRtStatErrors();

    /**
     * @ejb.interface-method view-type="local"
     */
    public abstract void setRtStatErrors(java.util.Set rtStatErrors);

    /**
     * Returns a value object representing the request stat
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract RtRequestStatValue getRtRequestStatValue();


    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="MIN_TIME"
     */
    public abstract java.lang.Double getMin();

    /**
     * @ejb.interface-method
     */
    public abstract void setMin(java.lang.Double min);


    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="MAX_TIME"
     */
    public abstract java.lang.Double getMax();
    
    /**
     * @ejb.interface-method
     */
    public abstract void setMax(java.lang.Double max);


    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="TOTAL_TIME"
     */
    public abstract java.lang.Double getTotal();

    /**
     * @ejb.interface-method
     */
    public abstract void setTotal(java.lang.Double total);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="TOTAL_COUNT" 
     */
    public abstract java.lang.Integer getCount();

    /**
     * @ejb.interface-method
     */
    public abstract void setCount(java.lang.Integer count);


    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="BEGIN_TIME"
     */
    public abstract java.lang.Long getBeginTime();

    /**
     * @ejb.interface-method
     */
    public abstract void setBeginTime(java.lang.Long beginTime);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="END_TIME"
     */
    public abstract java.lang.Long getEndTime();

    /**
     * @ejb.interface-method
     */
    public abstract void setEndTime(java.lang.Long endTime);


    /**@ejb.persistence column-name="SERVICE_TYPE"
     * @ejb.interface-method
     */
    public abstract java.lang.Integer getSvcType();
    
    /**
     * @ejb.interface-method
     */
    public abstract void setSvcType(java.lang.Integer svcType);


    /**
     * @ejb.create-method
     */
    public net.pelrazo.hq.rt.shared.RtRequestStatPK ejbCreate (
            net.pelrazo.hq.rt.shared.RequestStat rs,
            net.pelrazo.hq.rt.shared.RtSvcReqPK rtspk)
                 throws javax.ejb.CreateException {

        // Must run first: it sets the id from the generator and throws CreateException if that
        // fails, so no fields are written for a statistic without a key.
        super.ejbCreate();

        // With no samples, min, max and total are stored as -1 instead of the sample's values. For
        // example, a RequestStat with count 0 and min 12.5 is saved with min -1 and count 0, and
        // getRequestStat later reports -1 for those three fields.
        if (rs.getCount() == 0) {
            setMin(new java.lang.Double(-1));
            setMax(new java.lang.Double(-1));
            setTotal(new java.lang.Double(-1));
        } else {
            setMin(new java.lang.Double(rs.getMin()));
            setMax(new java.lang.Double(rs.getMax()));
            setTotal(new java.lang.Double(rs.getTotal()));
        }
        setCount(new java.lang.Integer(rs.getCount()));
        setBeginTime(new java.lang.Long(rs.getBegin()));
        setEndTime(new java.lang.Long(rs.getEnd()));
        setSvcType(new java.lang.Integer(rs.getSvcType()));

        // Under container-managed persistence the EJB specification has ejbCreate return null, and
        // the container builds the key itself.
        return null;
    }
    
    /**
     * @ejb.post-create-method
     */
    public void ejbPostCreate (
        net.pelrazo.hq.rt.shared.RequestStat rs, 
        net.pelrazo.hq.rt.shared.RtSvcReqPK rtspk)
            throws javax.ejb.CreateException {
        
        if(log.isDebugEnabled())
            log.debug("Begin ejbPostCreate");
        
        // Relationship fields may only be set once the entity exists, so the service request named
        // by rtspk is looked up and linked here rather than in ejbCreate.
        try
        {
        	RtSvcReqLocal request = RtSvcReqUtil.getLocalHome().findByPrimaryKey(rtspk);
            setRtSvcReq(request);
        }
        catch(NamingException ne)
        {
            // A failed lookup or a missing request aborts creation with CreateException, so no
            // statistic is created without its service request.
            log.error("Unable to get ReRequestLocalHome in ejbPostCreate", ne);
            throw new CreateException("Unable to find RtRequestLocalHome");
        }
        catch(FinderException fe)
        {
            log.error("Unable to find RtRequest: " + rtspk, fe);
            throw new CreateException("Unable to find RtRequest: " + rtspk);
        }
        
        if(log.isDebugEnabled())
            log.debug("Completed ejbPostCreate");
    }
    
    
    /**
     * Empty because the container-managed subclass handles persistence; its overrides call these
     * and add only their own cache reset.
     */
    public void ejbActivate()
    throws java.rmi.RemoteException {
    }
    
    public void ejbPassivate()
    throws java.rmi.RemoteException {
    }

    public void ejbLoad()
    throws java.rmi.RemoteException {
    }

    public void ejbStore()
    throws java.rmi.RemoteException {
    }

    public void ejbRemove()
    throws java.rmi.RemoteException, javax.ejb.RemoveException {
    }

    /**
     * Supplies the per-instance generator that RtEntity.ejbCreate uses to draw the next id.
     */
    public IDGenerator getIDGenerator() {
        return ID_GEN;
    }


    
    //Build a RequestStat from this entity's fields and its error counts
    public RequestStat getRequestStat() {
        RequestStat rs = new RequestStat();
        rs.setSvcType(this.getSvcType());
        rs.setBegin(this.getBeginTime());
        rs.setEnd(this.getEndTime());
        // Both calls need the service request link set in ejbPostCreate; an unlinked statistic
        // makes this throw a NullPointerException.
        rs.setSvcID(this.getRtSvcReq().getSvcID());
        rs.setUrl(this.getRtSvcReq().getUrl());
        rs.setCount(this.getCount());
        // For a statistic created with count 0, these return the -1 values stored by ejbCreate.
        rs.setMin(this.getMin());
        rs.setMax(this.getMax());
        rs.setTotal(this.getTotal());
        Set s = this.getRtStatErrors();        
        // Maps each error code to the number of times it was seen. For example, error rows with
        // codes 404 and 500 and counts 3 and 1 give {404=3, 500=1}. A repeated code keeps only the
        // last count read, and Hashtable rejects a null code or count with a NullPointerException.
        Hashtable h = new Hashtable();
        Iterator i = s.iterator();
        while (i.hasNext()) {
            RtStatErrorsLocal err = (RtStatErrorsLocal) i.next();            
            h.put(err.getRtErrorCode().getCode(),err.getErrorCount());
        }
        
        // An empty error set yields an empty table, not null.
        rs.setStatus(h);
        
        return rs;
    }
    
}
