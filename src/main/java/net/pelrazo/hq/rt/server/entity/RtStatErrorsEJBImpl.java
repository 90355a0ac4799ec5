package net.pelrazo.hq.rt.server.entity;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import net.pelrazo.hq.rt.shared.RtErrorCodeLocal;
import net.pelrazo.hq.rt.shared.RtErrorCodeLocalHome;
import net.pelrazo.hq.rt.shared.RtErrorCodeUtil;
import net.pelrazo.hq.rt.shared.RtRequestStatLocal;
import net.pelrazo.hq.rt.shared.RtRequestStatLocalHome;
import net.pelrazo.hq.rt.shared.RtRequestStatPK;
import net.pelrazo.hq.rt.shared.RtRequestStatUtil;
import net.pelrazo.hq.rt.shared.RtStatErrorsValue;
import net.pelrazo.util.jdbc.IDGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract, EJB 2.x compliant Entity implementation of the RtStatErrors
 * Entity EJB, which associates an error code and the number of times it
 * was seen with a particular request statistic.
 * 
 * This is persistence-agnostic. That is, this class does not care whether it is
 * being persisted using Container-Managed Persistence (CMP) or Bean-Managed
 * Persistence (BMP).
 * 
 * Let the EJB Container generate abstract getters and setters from the
 * 'ejb-jar.xml'.
 */
public abstract class RtStatErrorsEJBImpl
    extends RtEntity
    implements javax.ejb.EntityBean {

    public final String SEQUENCE_NAME = "EAM_STAT_ERRORS_ID_SEQ";

    public final String ctx = RtStatErrorsEJBImpl.class.getName();
    /**
     * Hides RtEntity.log for code in this class.
     */
    protected Log log = LogFactory.getLog(ctx);
    /**
     * Each bean instance has its own IDGenerator over this table's sequence. The base ejbCreate
     * uses it for the key.
     */
    protected IDGenerator ID_GEN =
        new IDGenerator(ctx, SEQUENCE_NAME, 10, "java:/HypericDS");

    /**
    * @ejb.interface-method
    * @ejb.persistence column-name="ERROR_COUNT"
    */
    public abstract Integer getErrorCount();
    
    /**
    * @ejb.interface-method
    */
    public abstract void setErrorCount(Integer errorCount);
        
    /**
     * This object encompasses everything about this particular error count. It is
     * basically a 'value' object pattern. 
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract RtStatErrorsValue getRtStatErrorsValue();
    
        

    /**
     * Error code associated with the statistic
     * @ejb.interface-method
     * @ejb.relation name="STATS_ERROR_CODE_ID"
     *               role-name="RtStatErrors-belongs-to-a-RtErrorCode"
     *               cascade-delete="yes"
     *               target-ejb="RtErrorCode"
     *               target-role-name="RtErrorCode-has-RtStatErrors"
     *               target-multiple="yes"
     *               target-cascade-delete="yes"
     */
    public abstract RtErrorCodeLocal getRtErrorCode();
    
    /**
     * @ejb.interface-method
     */
    public abstract void setRtErrorCode(RtErrorCodeLocal rtErrorCode);
    


    /**
     * Request stat associated with the statistic.
     * @ejb.interface-method
     * @ejb.relation name="STAT_ERRORS_REQUEST_STAT_ID"
     *               role-name="RtStatErrors-belongs-to-a-RtRequestStat"
     *               cascade-delete="yes"
     *               target-ejb="RtRequestStat"
     *               target-role-name="RtRequestStat-has-RtStatErrors"
     *               target-multiple="yes"
     *               target-cascade-delete="yes"
     */
    public abstract RtRequestStatLocal getRtRequestStat();
    
    /**
     * @ejb.interface-method
     */
    public abstract void setRtRequestStat(RtRequestStatLocal rtRequestStat);
                    

    /**
     * @ejb.create-method
     */
    public net.pelrazo.hq.rt.shared.RtStatErrorsPK ejbCreate (
            java.lang.Integer code, 
            java.lang.Integer count,
            RtRequestStatPK statPK)
        throws javax.ejb.CreateException {
        
        // Only the count is stored at create time. The code and statPK become relationships in
        // ejbPostCreate, since EJB 2.x allows relationship fields only after ejbCreate.
        super.ejbCreate();
        setErrorCount(count);

        // Under CMP the container builds the key, so null is returned.
        return null;
    }
        

    /**
     * @ejb.post-create-method   
     */
    public void ejbPostCreate(java.lang.Integer code, java.lang.Integer count, net.pelrazo.hq.rt.shared.RtRequestStatPK statPK)
        throws javax.ejb.CreateException {

        if (log.isDebugEnabled())
            log.debug("Begin ejbPostCreate");

        try {
            // The error code is found by its code value, not its primary key. A matching
            // RtErrorCode row must exist before any error count referring to it is created.
            RtErrorCodeLocalHome errHome = RtErrorCodeUtil.getLocalHome();
            RtErrorCodeLocal eL = errHome.findByErrorCode(code);
            setRtErrorCode(eL);
        } catch (NamingException ne) {
            // Failures leave the relationships unset and fail the create. Only the message goes
            // into the CreateException.
            log.error("Unable to get RtErrorCodeLocalHome n ejbPostCreate", ne);
            throw new CreateException("Unable to find RtErrorCodeLocalHome");
        }
        catch(FinderException fe) {
            log.error("Unable to find RtErrorCode: " + code, fe); 
            throw new CreateException("Unable to find RtErrorCode: " + code);
        }
                    
        // This runs only if the error code was linked. The request stat must already exist under
        // statPK, so RtRequestStat rows are created before their error rows.
        try {
            RtRequestStatLocalHome rHome = RtRequestStatUtil.getLocalHome();
            RtRequestStatLocal rStat = rHome.findByPrimaryKey(statPK);
            setRtRequestStat(rStat);
        } catch (NamingException ne) {
            log.error("Unable to get RtErrorCodeLocalHome n ejbPostCreate", ne);
            throw new CreateException("Unable to find RtErrorCodeLocalHome");
        }
        catch(FinderException fe) {
            log.error("Unable to find RtErrorCode: " + statPK, fe); 
            throw new CreateException("Unable to find RtErrorCode: " + statPK);
        }   
        
        if (log.isDebugEnabled())
            log.debug("FinishedejbPostCreate");
            
    }
            
    /**
     * These lifecycle hooks do nothing. The CMP subclass calls them through super.
     */
    public void ejbActivate()
        throws java.rmi.RemoteException {}

    public void ejbPassivate()
        throws java.rmi.RemoteException {}
    
    public void ejbLoad()
        throws java.rmi.RemoteException {}

    public void ejbStore()
        throws java.rmi.RemoteException {}

    public void ejbRemove()
        throws java.rmi.RemoteException, javax.ejb.RemoveException {}
    
    public IDGenerator getIDGenerator()
    {
        return ID_GEN;
    }
}
