/*
 * Reads services and servers with plain JDBC and writes the two response time flags of a service.
 * Each public method opens its own connection through getConnection, runs one prepared statement
 * and closes its JDBC objects in a finally block, so calls share no state. Missing rows become
 * checked not-found or update exceptions. SQL and naming failures become unchecked
 * SystemExceptions.
 */
package net.pelrazo.hq.appdef.server.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.pelrazo.hq.appdef.shared.AppdefDuplicateNameException;
import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.AppdefEntityNotFoundException;
import net.pelrazo.hq.appdef.shared.AppdefResourceTypeValue;
import net.pelrazo.hq.appdef.shared.ServerLightValue;
import net.pelrazo.hq.appdef.shared.ServiceValue;
import net.pelrazo.hq.appdef.shared.UpdateException;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.hq.common.SystemException;
import net.pelrazo.util.jdbc.DBUtil;

/**
 * Session bean that reads services and servers from EAM_SERVICE and EAM_SERVER and saves the
 * response time flags of services.
 *
 * @ejb:bean name="ServiceManager"
 *      local-jndi-name="LocalServiceManager"
 *      view-type="local"
 *      type="Stateless"
 *
 * @ejb:transaction type="REQUIRED"
 */
public class ServiceManagerEJBImpl
    implements SessionBean
{
    /**
     * Class name given to DBUtil.closeJDBCObjects with every close.
     */
    private final String ctx = ServiceManagerEJBImpl.class.getName();
    protected final String DATASOURCE_NAME = "java:/HypericDS";

    /**
     * Looks up the datasource on each call and rethrows a NamingException unchecked, so callers
     * only handle SQLException.
     */
    private Connection getConnection()
        throws SQLException
    {
        try {
            return DBUtil.getConnByContext(new InitialContext(), DATASOURCE_NAME);
        } catch (NamingException e) {
            throw new SystemException("Cannot look up database", e);
        }
    }

    /**
     * @ejb:interface-method
     */
    public ServiceValue getServiceById(AuthzSubjectValue subject, Integer id)
        throws AppdefEntityNotFoundException, PermissionException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            // Inner joins of service, service type, server and server type. A service whose type
            // or server row is absent returns no row and so reads as not found.
            ps = conn.prepareStatement(
                "SELECT svc.NAME, st.NAME, svc.ENDUSER_RT, svc.SERVICE_RT, srv.ID, srv.NAME, " +
                "vt.NAME FROM EAM_SERVICE svc, EAM_SERVICE_TYPE st, EAM_SERVER srv, " +
                "EAM_SERVER_TYPE vt WHERE svc.SERVICE_TYPE_ID = st.ID AND " +
                "svc.SERVER_ID = srv.ID AND srv.SERVER_TYPE_ID = vt.ID AND svc.ID = ?");
            ps.setInt(1, id.intValue());
            rs = ps.executeQuery();
            // Throwing inside the try still runs finally, so the connection is closed before the
            // caller sees the exception.
            if (!rs.next()) {
                throw new AppdefEntityNotFoundException("No service " + id);
            }
            // Columns 5 to 7 build the hosting server first, because ServiceValue takes it as its
            // last argument.
            ServerLightValue server =
                new ServerLightValue(new Integer(rs.getInt(5)), rs.getString(6),
                                     new AppdefResourceTypeValue(rs.getString(7)));
            // The id argument is reused rather than read back; columns 3 and 4 are the end user
            // and service RT flags.
            return new ServiceValue(id, rs.getString(1),
                                    new AppdefResourceTypeValue(rs.getString(2)),
                                    rs.getBoolean(3), rs.getBoolean(4), server);
        } catch (SQLException e) {
            throw new SystemException("Cannot read service " + id, e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }

    /**
     * Saves the service's response time flags.
     *
     * @ejb:interface-method
     */
    public void updateService(AuthzSubjectValue subject, ServiceValue svc)
        throws PermissionException, UpdateException, AppdefDuplicateNameException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = getConnection();
            // Only the two RT flags are written, so other changes on svc are not saved by this
            // method.
            ps = conn.prepareStatement(
                "UPDATE EAM_SERVICE SET ENDUSER_RT = ?, SERVICE_RT = ? WHERE ID = ?");
            ps.setBoolean(1, svc.getEndUserRt());
            ps.setBoolean(2, svc.getServiceRt());
            ps.setInt(3, svc.getId().intValue());
            // An update count of zero means no row has this id, for example a service deleted
            // after it was read.
            if (ps.executeUpdate() == 0) {
                throw new UpdateException("No service " + svc.getId());
            }
        } catch (SQLException e) {
            throw new SystemException("Cannot update service " + svc.getId(), e);
        } finally {
            // No result set to close, since an update returns none.
            DBUtil.closeJDBCObjects(ctx, conn, ps, null);
        }
    }

    /**
     * @ejb:interface-method
     */
    public ServerLightValue getServerById(AuthzSubjectValue subject, Integer id)
        throws AppdefEntityNotFoundException, PermissionException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            // Inner join with the server type, so a server lacking its type row also reads as not
            // found.
            ps = conn.prepareStatement(
                "SELECT srv.NAME, vt.NAME FROM EAM_SERVER srv, EAM_SERVER_TYPE vt " +
                "WHERE srv.SERVER_TYPE_ID = vt.ID AND srv.ID = ?");
            ps.setInt(1, id.intValue());
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new AppdefEntityNotFoundException("No server " + id);
            }
            // Built from the id argument, which ServerLightValue turns into a server-type entity
            // id.
            return new ServerLightValue(id, rs.getString(1),
                                        new AppdefResourceTypeValue(rs.getString(2)));
        } catch (SQLException e) {
            throw new SystemException("Cannot read server " + id, e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }

    /**
     * The entity ids of the services on a server.
     *
     * @ejb:interface-method
     */
    public AppdefEntityID[] getServiceIdsByServer(AuthzSubjectValue subject, Integer serverId)
        throws PermissionException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            // Ids come in ascending order; a server with no services, or a server id that does not
            // exist, yields an empty array rather than an exception.
            ps = conn.prepareStatement("SELECT ID FROM EAM_SERVICE WHERE SERVER_ID = ? ORDER BY ID");
            ps.setInt(1, serverId.intValue());
            rs = ps.executeQuery();
            ArrayList ids = new ArrayList();
            while (rs.next()) {
                // Each row becomes a service entity id, for example id 17 gives 3:17.
                ids.add(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVICE, rs.getInt(1)));
            }
            // Passing a typed zero-length array makes toArray return an AppdefEntityID[] that the
            // cast accepts.
            return (AppdefEntityID[]) ids.toArray(new AppdefEntityID[0]);
        } catch (SQLException e) {
            throw new SystemException("Cannot read services of server " + serverId, e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }

    public void ejbCreate()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbRemove()
    {
    }

    public void setSessionContext(SessionContext sessionContext)
    {
    }
}
