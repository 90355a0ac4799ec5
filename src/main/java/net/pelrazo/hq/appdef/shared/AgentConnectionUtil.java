/*
 * Resolves the command address and port of the agent serving a server or service, using one query
 * that joins EAM_SERVER and EAM_AGENT. For a service id the server is found through a subquery on
 * EAM_SERVICE; any other type is taken as a server id.
 */
package net.pelrazo.hq.appdef.shared;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.pelrazo.hq.agent.client.AgentConnection;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.hq.common.SystemException;
import net.pelrazo.util.jdbc.DBUtil;

/**
 * Finds the agent that serves an entity: the agent of the server, or of the service's server.
 */
public class AgentConnectionUtil {

    private static final String ctx = AgentConnectionUtil.class.getName();

    public static AgentConnection getClient(AppdefEntityID id)
        throws AgentNotFoundException, PermissionException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = DBUtil.getConnByContext(new InitialContext(), "java:/HypericDS");
            // Only constant fragments are concatenated and the id stays a bound parameter. For
            // example, 3:17 gives srv.ID = (SELECT SERVER_ID FROM EAM_SERVICE WHERE ID = 17).
            ps = conn.prepareStatement(
                "SELECT a.ADDRESS, a.PORT FROM EAM_SERVER srv, EAM_AGENT a " +
                "WHERE srv.AGENT_ID = a.ID AND srv.ID = " +
                (id.getType() == AppdefEntityID.APPDEF_TYPE_SERVICE
                 ? "(SELECT SERVER_ID FROM EAM_SERVICE WHERE ID = ?)" : "?"));
            ps.setInt(1, id.getID());
            rs = ps.executeQuery();
            // No row means either the entity or its agent row is missing; both give
            // AgentNotFoundException.
            if (!rs.next()) {
                throw new AgentNotFoundException("No agent serves " + id);
            }
            return new AgentConnection(rs.getString(1), rs.getInt(2));
        } catch (SQLException e) {
            throw new SystemException(e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }
    }
}
