/*
 * Container-managed entity bean for a service request record that holds a URL and a service id.
 * The container implements the abstract accessors. ejbCreate runs the parent's creation step and
 * then sets the two persistent fields. Each instance builds its own IDGenerator over a named
 * database sequence and exposes it through getIDGenerator.
 */
package net.pelrazo.hq.rt.server.entity;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

import net.pelrazo.hq.rt.shared.RtSvcReqPK;
import net.pelrazo.hq.rt.shared.RtSvcReqValue;
import net.pelrazo.util.jdbc.IDGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RtSvcReqEJBImpl
    extends RtEntity
    implements EntityBean {

    /**
     * Name of the database sequence passed to the generator built in the constructor; since it is
     * an instance field, each bean instance carries its own copy.
     */
    public final String SEQUENCE_NAME = "EAM_SERVICE_REQUEST_ID_SEQ";
    public final String ctx = RtSvcReqEJBImpl.class.getName();
    protected Log log = LogFactory.getLog(RtSvcReqEJBImpl.class.getName());
    protected IDGenerator ID_GEN;
    
    public RtSvcReqEJBImpl() {
        // Built once per bean instance, so the generator already exists before any lifecycle
        // callback, including ejbCreate, runs.
        ID_GEN = new IDGenerator(ctx,SEQUENCE_NAME,10,"java:/HypericDS");
    }


    //------------------------------------------------------------------------
    //- Abstract setters/getters for container managed persistence
    //------------------------------------------------------------------------
    public abstract String getUrl();

    public abstract void setUrl(String url);

    public abstract Integer getSvcID();

    public abstract void setSvcID(Integer ID);
    /**
     * @ejb:interface-method view-type="local"
     */
    public abstract RtSvcReqValue getRtSvcReqValue();

    /**
     * @ejb:interface-method view-type="local"
     */
    public abstract Set getRtRequestStat();

    /**
     * @ejb:interface-method view-type="local"
     */
    public abstract void setRtRequestStat(Set st);

    /**
     * @ejb:create-method view-type="local"
     */
    public RtSvcReqPK ejbCreate(String url, Integer sid)
        throws CreateException {
        super.ejbCreate();
        setSvcID(sid);
        setUrl(url);

        // With container-managed persistence, ejbCreate returns null and the container supplies
        // the RtSvcReqPK itself.
        return null;
    }

    public void ejbPostCreate(String url, Integer sid)
        throws CreateException {
    }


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
        throws java.rmi.RemoteException {}

    public void ejbRemove()
        throws java.rmi.RemoteException, RemoveException {
    }

    /**
     * Returns the per-instance generator; in this class the field is assigned only in the
     * constructor.
     */
    public IDGenerator getIDGenerator() {
        return ID_GEN;
    }
}
