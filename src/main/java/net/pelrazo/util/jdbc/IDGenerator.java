package net.pelrazo.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.pelrazo.util.ConfigPropertyException;

/**
 * Draws new ids from a database sequence, looked up through the named data source on each call.
 */
public class IDGenerator {

    private String ctx;
    private String sequence;
    private String dsName;

    /**
     * The interval is the sequence's increment; every call draws one value from the sequence.
     */
    public IDGenerator(String ctx, String sequence, int interval, String dsName) {
        this.ctx = ctx;
        this.sequence = sequence;
        this.dsName = dsName;
    }

    public long getNewID()
        throws NamingException, SQLException, ConfigPropertyException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBUtil.getConnByContext(new InitialContext(), this.dsName);
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT NEXT VALUE FOR " + this.sequence);
            rs.next();
            return rs.getLong(1);
        } finally {
            DBUtil.closeJDBCObjects(this.ctx, conn, stmt, rs);
        }
    }
}
