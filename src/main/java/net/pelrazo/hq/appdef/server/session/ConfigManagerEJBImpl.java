/*
 * Loads an entity's stored configs from EAM_CONFIG_RESPONSE and merges them into one
 * ConfigResponse. A single query fetches both the product row and the row of the requested type.
 * Each row's text is decoded, and the rows are merged with the product config first and the typed
 * config second. Database and naming failures become unchecked SystemExceptions, while a missing
 * typed config is a checked error only when the caller requires it.
 */
package net.pelrazo.hq.appdef.server.session;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.AppdefEntityNotFoundException;
import net.pelrazo.hq.appdef.shared.ConfigFetchException;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.hq.common.SystemException;
import net.pelrazo.util.config.ConfigResponse;
import net.pelrazo.util.config.EncodingException;
import net.pelrazo.util.jdbc.DBUtil;

/**
 * Session bean that reads the configs stored for entities in EAM_CONFIG_RESPONSE, one encoded
 * ConfigResponse per entity and config type ("product", "responsetime", ...).
 *
 * @ejb:bean name="ConfigManager"
 *      local-jndi-name="LocalConfigManager"
 *      view-type="local"
 *      type="Stateless"
 *
 * @ejb:transaction type="REQUIRED"
 */
public class ConfigManagerEJBImpl
    implements SessionBean
{
    /**
     * Class name handed to DBUtil.closeJDBCObjects on each close.
     */
    private final String ctx = ConfigManagerEJBImpl.class.getName();
    protected final String DATASOURCE_NAME = "java:/HypericDS";

    /**
     * The entity's product config overlaid with its config of the given type.
     *
     * @param required Whether a missing config of that type is an error
     * @ejb:interface-method
     */
    public ConfigResponse getMergedConfigResponse(AuthzSubjectValue subject, String type,
                                                  AppdefEntityID id, boolean required)
        throws AppdefEntityNotFoundException, PermissionException, ConfigFetchException,
               EncodingException
    {
        String product = null;
        String typed = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A new JNDI context and connection are obtained per call; the stateless bean keeps
            // neither between calls.
            conn = DBUtil.getConnByContext(new InitialContext(), DATASOURCE_NAME);
            // Fetches the product row and the requested type's row in one round trip; when type is
            // "product" the IN list names the same type twice.
            ps = conn.prepareStatement(
                "SELECT CONFIG_TYPE, CONFIG_DATA FROM EAM_CONFIG_RESPONSE WHERE APPDEF_TYPE = ? " +
                "AND APPDEF_ID = ? AND CONFIG_TYPE IN ('product', ?)");
            ps.setInt(1, id.getType());
            ps.setInt(2, id.getID());
            ps.setString(3, type);
            rs = ps.executeQuery();
            while (rs.next()) {
                // A row whose type equals the requested one goes to typed and any other row to
                // product. So for type "product" the row lands in typed and product stays null.
                if (rs.getString(1).equals(type)) {
                    typed = rs.getString(2);
                } else {
                    product = rs.getString(2);
                }
            }
        } catch (SQLException e) {
            throw new SystemException("Cannot read config of " + id, e);
        } catch (NamingException e) {
            throw new SystemException("Cannot look up database", e);
        } finally {
            // Runs on success and failure alike, so the connection is closed even when the query
            // or lookup throws.
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }

        // Checked only after the connection is closed; a missing product row is never an error.
        if (typed == null && required) {
            throw new ConfigFetchException("No " + type + " config for " + id);
        }
        // With neither row present and required false, the result is an empty ConfigResponse.
        ConfigResponse merged = new ConfigResponse();
        if (product != null) {
            // ISO-8859-1 maps each char up to 0xFF to the single byte of the same value before
            // decode reads it.
            merged.merge(ConfigResponse.decode(product.getBytes(StandardCharsets.ISO_8859_1)));
        }
        // Merged after the product config, so the typed config is applied over it.
        if (typed != null) {
            merged.merge(ConfigResponse.decode(typed.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return merged;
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
