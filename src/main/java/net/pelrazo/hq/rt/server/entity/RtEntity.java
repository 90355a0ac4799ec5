package net.pelrazo.hq.rt.server.entity;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import net.pelrazo.util.ConfigPropertyException;
import net.pelrazo.util.jdbc.IDGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This abstract class provides infrastructure for all RT Entity EJBs to use in common
 * versions of some of their lifecycle methods (ejbCreate, etc).
 *
 * It makes the assumption that inheriting classes will provide a nicer overall interface
 * than just 'GET/SET' methods, so it does not implement the EntityBean interface.
 */
public abstract class RtEntity {

    /**
     * Subclasses declare their own log field, which hides this one, so code in this class logs
     * under the RtEntity category rather than the subclass's.
     */
    protected Log log =
        LogFactory.getLog(RtEntity.class);

    /**
    * Primary key, so it is @ejb.pk-field
    *
    * @return    The id value.
    */
    public abstract Integer getId();

    /**
     * Sets the primary key. It is @ejb.interface-method
     *
     * @param id the id value
     */
    public abstract void setId(
        Integer id);

    /**
     * the ejbCreate method that can be called by inheriting classes to do some of the common
     * creational tasks, like getting the next ID Gen number and set it in this object
     * (since id is the pk-field)
     *
     */
    protected void ejbCreate()
        throws CreateException {

        try {
            // getIDGenerator is abstract. A subclass that returns null makes every create fail
            // with the CreateException below.
            IDGenerator idGen = getIDGenerator();
            if ( idGen == null ) {
                throw new CreateException(
                    "IDGenerator for this object is not initialized.");
            }
            // The new ID is narrowed to int, so the generator must stay within Integer range for
            // keys to be valid.
            Integer id = new Integer(
                (int) idGen.getNewID());
            // The key is set here, before a subclass's ejbCreate sets its own fields, so those
            // fields can rely on getId() being present.
            setId(id);

            if ( log.isDebugEnabled() ) {
                log.debug("XXX Completed base ejbCreate");
            }
        } catch (NamingException e) {
            // Each checked failure is logged and rethrown as a CreateException that carries only
            // the message text, not the exception itself.
            log.error(
                "Naming Exception occured"
                + " in RtEntityBean.ejbCreate(): "
                + e.getMessage());
            throw new CreateException(
                "Naming Exception occured"
                + " in RtEntity.ejbCreate(): "
                + e.getMessage());
        } catch (SQLException e) {
            log.error(
                "SQL Exception occured"
                + " in RthEntityBean.ejbCreate(): "
                + e.getMessage());
            throw new CreateException(
                "SQL Exception occured"
                + " in RtEntity.ejbCreate(): "
                + e.getMessage());
        } catch (ConfigPropertyException e) {
            log.error(
                "Config Property Exception occured"
                + " in RthEntityBean.ejbCreate(): "
                + e.getMessage());
            throw new CreateException(
                "Config Property Exception occured"
                + " in RtEntity.ejbCreate(): "
                + e.getMessage());
        }
    }

    /**
     * Must return a non-null generator or creation fails.
     */
    public abstract IDGenerator getIDGenerator();
}
