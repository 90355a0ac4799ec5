package net.pelrazo.hq.rt.server.entity;

import net.pelrazo.hq.rt.shared.RtErrorCodeValue;
import net.pelrazo.util.jdbc.IDGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract, EJB 2.x compliant Entity implementation of the RtErrorCode
 * Entity EJB, representing the possible request status codes.
 * 
 * This is persistence-agnostic. That is, this class does not care whether it is
 * being persisted using Container-Managed Persistence (CMP) or Bean-Managed
 * Persistence (BMP).
 * 
 * Let the EJB Container generate abstract getters and setters from the
 * 'ejb-jar.xml'.
 */
public abstract class RtErrorCodeEJBImpl
    extends RtEntity
    implements javax.ejb.EntityBean {

    public final String SEQUENCE_NAME = "EAM_ERROR_CODE_ID_SEQ";

    public final String ctx = RtErrorCodeEJBImpl.class.getName();
    /**
     * Hides RtEntity.log. Code in this class logs under this class's name.
     */
    protected Log log = LogFactory.getLog(ctx);
    /**
     * Each bean instance builds its own IDGenerator over the sequence and data source named here.
     * RtEntity.ejbCreate draws IDs from it through getIDGenerator().
     */
    protected IDGenerator ID_GEN =
        new IDGenerator(ctx, SEQUENCE_NAME, 10, "java:/HypericDS");

    /**
    * @ejb.interface-method
    * @ejb.persistence column-name="ERROR_CODE"
    */
    public abstract Integer getCode();

    /**
     * @ejb.interface-method
     */
    public abstract void setCode(Integer code);


    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="ERROR_DESC"
     */
    public abstract java.lang.String getDesc();

    /**
     * @ejb.interface-method
     */
    public abstract void setDesc(java.lang.String desc);


    /**
     * This object encompasses everything about this particular error code. It is
     * basically a 'value' object pattern. 
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract RtErrorCodeValue getRtErrorCodeValue();


    /**
     * @ejb.interface-method
     * @ejb.relation name="REQUEST_STAT_ERROR_CODE_ID"
     *               role-name="RtErrorCode-has-RtStatErrors"
     *               cascade-delete="yes"
     *               target-ejb="RtStatErrors"
     *               target-role-name="RtStatErrors-belongs-to-a-RtErrorCode"
     *               target-multiple="yes" 
     *               target-cascade-delete="yes"
     */
    public abstract java.util.Set getRtStatErrors();
    /**
     * @ejb.interface-method view-type="local"
     */
    public abstract void setRtStatErrors(java.util.Set RtStatErrors);
    


    /**
     * @ejb.create-method
     */
    public net.pelrazo.hq.rt.shared.RtErrorCodePK ejbCreate (
        java.lang.Integer code,
        java.lang.String Desc)
        throws javax.ejb.CreateException {

        // The base create runs first so that the primary key is assigned before the other fields
        // are set.
        super.ejbCreate();

        setCode(code);
        setDesc(Desc);

        // With container-managed persistence, ejbCreate returns null and the container builds the
        // primary key from the persisted fields.
        return null;
    } 

    /**
     * @ejb.post-create-method
     */
    public void ejbPostCreate (
        java.lang.Integer code, 
        java.lang.String Desc)
        throws javax.ejb.CreateException {}
            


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

    /**
     * Never null here, so the base ejbCreate check passes for this bean.
     */
    public IDGenerator getIDGenerator()
    {
        return ID_GEN;
    }
    
}
