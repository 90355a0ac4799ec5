package net.pelrazo.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.pelrazo.util.pager.PageControl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC helpers. The close methods log failures under the caller's context string and never throw.
 */
public class DBUtil {

    private static Log log = LogFactory.getLog(DBUtil.class.getName());

    public static Connection getConnByContext(InitialContext ctx, String dsName)
        throws NamingException, SQLException {
        return ((DataSource) ctx.lookup(dsName)).getConnection();
    }

    public static void closeResultSet(String ctx, ResultSet rs) {
        try {
            if (rs != null) rs.close();
        } catch (SQLException e) {
            log.warn(ctx + ": cannot close result set", e);
        }
    }

    public static void closeStatement(String ctx, Statement stmt) {
        try {
            if (stmt != null) stmt.close();
        } catch (SQLException e) {
            log.warn(ctx + ": cannot close statement", e);
        }
    }

    public static void closeConnection(String ctx, Connection conn) {
        try {
            if (conn != null) conn.close();
        } catch (SQLException e) {
            log.warn(ctx + ": cannot close connection", e);
        }
    }

    public static void closeJDBCObjects(String ctx, Connection conn, Statement stmt, ResultSet rs) {
        closeResultSet(ctx, rs);
        closeStatement(ctx, stmt);
        closeConnection(ctx, conn);
    }

    /**
     * Moves the cursor past the rows of the pages before the requested one. Unpaged requests
     * (page size -1) start at the first row.
     */
    public static void seek(ResultSet rs, PageControl pc) throws SQLException {
        if (pc.getPagesize() == -1) return;
        for (int i = pc.getPagenum() * pc.getPagesize(); i > 0 && rs.next(); i--);
    }

    /**
     * The SQL literal for a boolean in this database.
     */
    public static String getBooleanValue(boolean value, Connection conn) throws SQLException {
        return value ? "TRUE" : "FALSE";
    }
}
