/*
 * Stores response time statistics that arrive as RequestStat batches in three linked tables:
 * service requests keyed by URL and service, request stats, and per status code error counts. It
 * also deletes them by time range and answers aggregate queries over them as pages of
 * PerformanceSummary. The read methods build SQL from the string constants below, either binding
 * IDs to generated placeholder lists or writing literal IDs and times into @@ tokens. They then
 * turn the rows into LOW, AVG and PEAK SegmentInfo sets whose slot is the service type minus one.
 * The enable and disable methods keep a service's RT flags in step with the schedule on its agent
 * through RtCommandsClient, and updateCollection reschedules with merged config. ejbCreate caches
 * the plugin manager that the support checks and getConfigSchema rely on.
 */
package net.pelrazo.hq.rt.server.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.pelrazo.hq.agent.AgentConnectionException;
import net.pelrazo.hq.agent.AgentRemoteException;
import net.pelrazo.hq.appdef.shared.AgentConnectionUtil;
import net.pelrazo.hq.appdef.shared.AgentNotFoundException;
import net.pelrazo.hq.appdef.shared.AppdefDuplicateNameException;
import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.AppdefEntityNotFoundException;
import net.pelrazo.hq.appdef.shared.AppdefEntityValue;
import net.pelrazo.hq.appdef.shared.AppdefResourceTypeValue;
import net.pelrazo.hq.appdef.shared.AppdefResourceValue;
import net.pelrazo.hq.appdef.shared.ConfigFetchException;
import net.pelrazo.hq.appdef.shared.ConfigManagerLocal;
import net.pelrazo.hq.appdef.shared.ConfigManagerUtil;
import net.pelrazo.hq.appdef.shared.ServerLightValue;
import net.pelrazo.hq.appdef.shared.ServiceManagerLocal;
import net.pelrazo.hq.appdef.shared.ServiceManagerUtil;
import net.pelrazo.hq.appdef.shared.ServiceValue;
import net.pelrazo.hq.appdef.shared.UpdateException;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.authz.shared.PermissionException;
import net.pelrazo.hq.common.SystemException;
import net.pelrazo.hq.product.PluginException;
import net.pelrazo.hq.product.PluginNotFoundException;
import net.pelrazo.hq.product.RtPluginManager;
import net.pelrazo.hq.product.shared.ProductManagerLocal;
import net.pelrazo.hq.product.shared.ProductManagerUtil;
import net.pelrazo.hq.rt.agent.client.RtCommandsClient;
import net.pelrazo.hq.rt.shared.PerformanceSummary;
import net.pelrazo.hq.rt.shared.RequestStat;
import net.pelrazo.hq.rt.shared.ResourceInfo;
import net.pelrazo.hq.rt.shared.RtRequestStatLocal;
import net.pelrazo.hq.rt.shared.RtRequestStatLocalHome;
import net.pelrazo.hq.rt.shared.RtRequestStatUtil;
import net.pelrazo.hq.rt.shared.RtSvcReqLocal;
import net.pelrazo.hq.rt.shared.RtSvcReqLocalHome;
import net.pelrazo.hq.rt.shared.RtSvcReqUtil;
import net.pelrazo.hq.rt.shared.Segment;
import net.pelrazo.hq.rt.shared.SegmentInfo;
import net.pelrazo.hq.rt.shared.UrlInfo;
import net.pelrazo.util.StringUtil;
import net.pelrazo.util.config.ConfigResponse;
import net.pelrazo.util.config.ConfigSchema;
import net.pelrazo.util.config.EncodingException;
import net.pelrazo.util.jdbc.DBUtil;
import net.pelrazo.util.jdbc.IDGeneratorFactory;
import net.pelrazo.util.pager.PageControl;
import net.pelrazo.util.pager.PageList;
import net.pelrazo.util.timer.StopWatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Session bean that stores and queries response time data and manages
 * the response time plugin collection on the agents.
 * 
 * @ejb:bean name="RtManager"
 *      jndi-name="ejb/perfat/RtManager"
 *      local-jndi-name="LocalRtManager"
 *      view-type="both"
 *      type="Stateless"
 * 
 * @ejb:transaction type="REQUIRED"
 * 
 * @ejb:util generate="physical"
 */
public class RtManagerEJBImpl
    implements SessionBean
{
    /**
     * Class name used both as the logger name and as the context argument passed to every DBUtil
     * and IDGeneratorFactory call in this bean.
     */
    private final String ctx = RtManagerEJBImpl.class.getName();
    private Log log = LogFactory.getLog(ctx);
    /**
     * JNDI name of the data source; every connection opened here and every ID drawn by getNextId
     * goes through it.
     */
    protected final String DATASOURCE_NAME = "java:/HypericDS";

    /**
     * Sequence names handed to getNextId by addData: one for new EAM_SERVICE_REQUEST rows, one for
     * EAM_REQUEST_STAT rows and one for EAM_STAT_ERRORS rows.
     */
    private final String SVCREQ_SEQ_NAME  = "EAM_SERVICE_REQUEST_ID_SEQ";
    private final String REQSTAT_SEQ_NAME = "EAM_REQUEST_STAT_ID_SEQ";
    private final String ERRSTAT_SEQ_NAME = "EAM_STAT_ERRORS_ID_SEQ";

    /**
     * Shared select list for grouped statistics: highest MAX, lowest MIN, summed TOTAL and COUNT,
     * and the weighted average TOTAL / COUNT. Two rows with totals 30 and 10 and counts 3 and 1
     * give rstatAvg 40 / 4 = 10, not the mean of the two row averages (10 and 10 here, but 30/1
     * and 10/3 would differ). The aliases rstatMin, rstatMax and rstatAvg are the names
     * getSortOrder sorts on.
     */
    private final String SELECT_PERF_DATA = "       rstat.SVCTYPE, " +
            "       MAX(rstat.MAX) AS rstatMax, " + 
            "       MIN(rstat.MIN) AS rstatMin, " +
            "       SUM(rstat.TOTAL) AS rstatSumTotal, " + 
            "       SUM(rstat.COUNT) AS rstatSumCount, " +
            "       SUM(rstat.TOTAL) / SUM(rstat.COUNT) AS rstatAvg ";

    // Snippet of "where" clause dealing with timestamps of rt performance data
    private final String SIMPLE_WHERE_PERF_DATA = "AND svcreq.ID = rstat.SVCREQ_ID " +
                "AND rstat.MIN != -1 " +                
                "AND rstat.BEGINTIME >= ? " +
                "AND rstat.ENDTIME <= ? ";

    // Snippet of "where" clause dealing with timestamps and two service types
    // of rt performance data
    private final String WHERE_PERF_DATA = "AND svcreq.ID = rstat.SVCREQ_ID " +
                "AND rstat.MIN != -1 " +
                "AND rstat.BEGINTIME >= ? " +
                "AND rstat.ENDTIME <= ? " +
                "AND ( rstat.SVCTYPE = ? OR rstat.SVCTYPE = ? ) ";

    /**
     * Table list with the aliases rstat and svcreq that every snippet above refers to; the join
     * itself lives in the WHERE snippets as svcreq.ID = rstat.SVCREQ_ID, so a query built without
     * one of them would form a cross product.
     */
    private final String RT_TABLES = " EAM_REQUEST_STAT rstat, " +
                                     "EAM_SERVICE_REQUEST svcreq ";

    // Returns all data for a service's URLs at a given time segment
    private final String SQL_LOAD_DATA_BY_SERVICE_1_SVCTYPE = 
        "SELECT svcreq.URL, " + 
        SELECT_PERF_DATA + 
        "FROM " + RT_TABLES +
        "WHERE svcreq.SERVICEID = ? " + 
        SIMPLE_WHERE_PERF_DATA +
        "AND rstat.SVCTYPE = ? " +
        "GROUP BY svcreq.URL, rstat.SVCTYPE ";

    // Returns all data for a service's URLs at a given time segment
    private final String SQL_LOAD_DATA_BY_SERVICE_2_SVCTYPES =
        "SELECT svcreq.URL, " +
        SELECT_PERF_DATA + 
        "FROM " + RT_TABLES +
        "WHERE svcreq.SERVICEID = ? " + 
        WHERE_PERF_DATA +
        "GROUP BY svcreq.URL, rstat.SVCTYPE  ";


    /**
     * Counts distinct URLs for one service with the same filters as
     * SQL_LOAD_DATA_BY_SERVICE_2_SVCTYPES but no GROUP BY, so it yields a single row; its
     * parameters are the service ID, begin, end and the two service types, in that order.
     */
    private final String SQL_COUNT_DATA_BY_SERVICE = "SELECT COUNT(DISTINCT svcreq.URL) " + "FROM " + RT_TABLES +
        "WHERE svcreq.SERVICEID = ? " + WHERE_PERF_DATA;

    // Sums up all data for a service at a given time segment
    // The beginning does not contain a trailing ')' as it needs dynamic data
    // tied in (post_sql details).
    private final String PRE_SQL_LOAD_DATA_AGG_SERVICE = 
        "SELECT svcreq.SERVICEID, " + 
        "       COUNT(DISTINCT svcreq.URL) AS numURLS, " + SELECT_PERF_DATA + 
        "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq WHERE svcreq.SERVICEID IN (";

    /**
     * Count counterpart of PRE_SQL_LOAD_DATA_AGG_SERVICE; callers append the same placeholder list
     * and the same closing clause, whose GROUP BY makes it return one row per service and type,
     * each counting 1.
     */
    private final String PRE_SQL_COUNT_DATA_AGG_SERVICE = 
        "SELECT COUNT(DISTINCT svcreq.SERVICEID) " +
        "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq WHERE svcreq.SERVICEID IN (";

    // The first part isn't included as it needs to be dynamically updated.
    private final String POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES = ") " +
            "AND svcreq.ID = rstat.SVCREQ_ID " +
            "AND rstat.MIN != -1 " +
            "AND rstat.BEGINTIME >= ? " +
            "AND rstat.ENDTIME <= ? " +
            "AND ( rstat.SVCTYPE = ? OR rstat.SVCTYPE = ? ) " +
            "GROUP BY svcreq.SERVICEID, rstat.SVCTYPE";
        
    private final String PRE_SQL_LOAD_DATA_AGG_SERVICE_INTERVAL =  "SELECT i, svcreq.SERVICEID, rstat.SVCTYPE, " +
            "SUM(rstat.TOTAL) / SUM(rstat.COUNT) as rstatAvg " +
            "FROM EAM_NUMBERS, EAM_REQUEST_STAT rstat,EAM_SERVICE_REQUEST svcreq " +
            "WHERE rstat.SVCREQ_ID = svcreq.id AND svcreq.SERVICEID IN ( @@IDS@@ ) AND " +
            "rstat.SVCTYPE IN (2,3) AND rstat.MIN != -1 AND " +
            "rstat.BEGINTIME >= (@@BEGIN@@ + (@@INTERVAL@@ * i)) AND " +
            "rstat.ENDTIME <= (@@BEGIN@@ + (@@INTERVAL@@ * (i + 1))) " +
            "AND i BETWEEN 0 AND 7 " +
            "GROUP BY i, SERVICEID, svctype " +
            "ORDER BY i ASC";
    
    /**
     * Same bucketing as PRE_SQL_LOAD_DATA_AGG_SERVICE_INTERVAL, but types 1, 2 and 3 are pooled
     * and grouped only by i, so each bucket yields at most one row holding one weighted average
     * across every listed service.
     */
    private final String PRE_SQL_LOAD_DATA_AGG_APP_INTERVAL = "SELECT i " +
            ", SUM(rstat.TOTAL) / SUM(rstat.COUNT) as rstatAvg " +
            "FROM EAM_NUMBERS, EAM_REQUEST_STAT rstat,EAM_SERVICE_REQUEST svcreq " +
            "WHERE rstat.SVCREQ_ID = svcreq.id AND svcreq.SERVICEID IN ( @@IDS@@ ) AND " +
            "rstat.SVCTYPE IN (2,3,1) AND rstat.MIN != -1 AND " +
            "rstat.BEGINTIME >= (@@BEGIN@@ + (@@INTERVAL@@ * i)) AND " +
            "rstat.ENDTIME <= (@@BEGIN@@ + (@@INTERVAL@@ * (i + 1))) " +
            "AND i BETWEEN 0 AND 7 " +
            "GROUP BY i " + 
            "ORDER BY i ASC";

    // Sums up all data for all services of a server at a given time segment
    // The beginning does not contain a trailing ')' as it needs dynamic data
    // tied in (post_sql details).
    private final String PRE_SQL_LOAD_DATA_AGG_SERVER = 
        "SELECT svc.SERVER_ID, " + 
        "       COUNT(DISTINCT svcreq.URL) AS numURLS, " + SELECT_PERF_DATA + 
        "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq "
        + ",      EAM_SERVICE svc WHERE svcreq.SERVICEID = svc.ID AND "
        + "      svc.SERVER_ID IN (";

    /**
     * Count counterpart of PRE_SQL_LOAD_DATA_AGG_SERVER; it is closed with
     * POST_SQL_LOAD_DATA_AGG_SERVER, so its GROUP BY yields one row per server and type, each with
     * a count of 1.
     */
    private final String PRE_SQL_COUNT_DATA_AGG_SERVER = 
        "SELECT COUNT(DISTINCT svc.SERVER_ID) FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq "
        + ",      EAM_SERVICE svc WHERE svcreq.SERVICEID = svc.ID AND "
        + "      svc.SERVER_ID IN (";

    // The first part isn't included as it needs to be dynamically updated.
    private final String POST_SQL_LOAD_DATA_AGG_SERVER = ") " +
            "AND svcreq.ID = rstat.SVCREQ_ID " +
            "AND rstat.MIN != -1 " +
            "AND rstat.BEGINTIME >= ? " +
            "AND rstat.ENDTIME <= ? " +
            "AND ( rstat.SVCTYPE = ? OR rstat.SVCTYPE = ? ) " +
            "GROUP BY svc.SERVER_ID, rstat.SVCTYPE";

    // Maps URLs to a service and gets the overall performance summary for a time frame
    private final String PRE_SQL_URL_SVC_MAP =
            "SELECT svcreq.SERVICEID, " + "       rstat.SVCTYPE, "
            + "       MAX(rstat.MAX) AS rstatMax, " + "       MIN(rstat.MIN) AS rstatMin, "
            + "       SUM(rstat.TOTAL) AS rstatSumTotal, "
            + "       SUM(rstat.COUNT) AS rstatSumCount, "
            + "       SUM(rstat.TOTAL) / SUM(rstat.COUNT) AS rstatAvg "
            + "FROM  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq WHERE svcreq.URL = ? AND "
            + "      svcreq.SERVICEID IN (";

    /**
     * Count counterpart of PRE_SQL_URL_SVC_MAP; the URL is its first bound parameter, followed by
     * the service IDs, then begin and end.
     */
    private final String PRE_SQL_COUNT_URL_SVC_MAP =
        "SELECT COUNT(DISTINCT svcreq.SERVICEID) FROM" +
        "  EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq WHERE svcreq.URL = ? AND " +
        "      svcreq.SERVICEID IN (";

    /**
     * Closes the IN list for both URL queries; unlike the other closing clauses it has no service
     * type filter, so all types are read, grouped per service and type, and it takes no type
     * parameters.
     */
    private final String POST_SQL_URL_SVC_MAP =
            ") AND svcreq.ID = rstat.SVCREQ_ID AND rstat.MIN != -1 " +
            "AND rstat.BEGINTIME >= ? AND rstat.ENDTIME <= ? GROUP BY svcreq.SERVICEID, rstat.SVCTYPE";

    // Per-URL performance summary over a set of services
    private final String SQL_APPLICATION_AGGREGATE = "SELECT svcreq.URL AS summaryURL, " + "MIN(rstat.MIN) AS subMin, "
            + "MAX(rstat.MAX) as subMax, " + "SUM(rstat.TOTAL) / SUM(rstat.COUNT) as subAvg, "
            + "SUM(rstat.TOTAL) / SUM(rstat.COUNT) as rstatAvg, "
            + "SUM(rstat.COUNT) AS maxCount, SERVICEID, SVCTYPE " + "FROM EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq "
            + "WHERE rstat.MIN != -1 AND rstat.svcreq_id = svcreq.id AND " +
            "serviceid IN ( @@REPLACE@@ ) AND rstat.BEGINTIME >= ? AND " +
            "rstat.ENDTIME <= ? GROUP BY svcreq.URL, rstat.SVCTYPE, svcreq.SERVICEID";

    /**
     * Count counterpart of SQL_APPLICATION_AGGREGATE with identical filters, placeholder token and
     * grouping, so it is bound exactly like the data query: service IDs, begin, end.
     */
    private final String SQL_APPLICATION_AGGREGATE_COUNT =
        "SELECT COUNT( DISTINCT svcreq.URL) FROM EAM_REQUEST_STAT rstat, EAM_SERVICE_REQUEST svcreq " +
        "WHERE rstat.MIN != -1 AND rstat.svcreq_id = svcreq.id AND " +
        "serviceid IN ( @@REPLACE@@ ) AND rstat.BEGINTIME >= ? AND " +
        "rstat.ENDTIME <= ? GROUP BY svcreq.URL, rstat.SVCTYPE, svcreq.SERVICEID";

    /**
     * Response time plugin manager obtained in ejbCreate; isEndUserSupported, both isAnySupported
     * methods and getConfigSchema call it directly, so they rely on ejbCreate having completed.
     */
    private RtPluginManager rtManager = null;
    /**
     * Product manager created in ejbCreate and used again by getConfigSchema.
     */
    private ProductManagerLocal productManager = null;
    /**
     * Passed as the collect-IPs argument on every scheduleRt call in enableRtPlugin; nothing in
     * this class changes it.
     */
    private Boolean collectIPs = new Boolean(true);

    /**
     * Filled by getInitialContext on first use and reused for every later data source lookup by
     * this instance.
     */
    private InitialContext ic = null;

    /**
     * Draws the next value from the named sequence through IDGeneratorFactory and narrows the long
     * to int, so only values within int range come back intact. Any failure becomes a
     * CreateException carrying only the message, which addData turns into a SystemException.
     */
    protected Integer getNextId(String seq)
            throws CreateException
    {
        try {
            return new Integer( (int)IDGeneratorFactory.getNextId(ctx, seq, DATASOURCE_NAME) );
        } catch (Exception e) {
            throw new CreateException(e.getMessage());
        }
    }

    /**
     * Add the given list of request stats
     * 
     * @param requests List of RequestStats
     * @ejb:interface-method
     */
    public void addData(List requests)
    {
        // All five statements are prepared once on one connection and reused for every request in
        // the list, then closed together in the finally block.
        Connection conn = null;
        PreparedStatement selSR  = null, insSR  = null, insRS  = null, 
                          selEC  = null, insSE  = null;
        ResultSet rs = null;
        // svcreqId is set again for each request and carries the service request row ID into the
        // request stat insert.
        Integer reqStatID, svcreqId;

        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);
            
            // Looks up the service request row for a URL and service pair, so every pair gets one
            // row that many request stats point to.
            final String SELID = "SELECT id FROM EAM_SERVICE_REQUEST WHERE URL = ? AND SERVICEID = ?";
            selSR  = conn.prepareStatement(SELID);

            final String INS_SR = 
                "INSERT INTO EAM_SERVICE_REQUEST (ID, SERVICEID, URL) VALUES (?, ?, ?)";
            insSR  = conn.prepareStatement(INS_SR);
            final String INS_RS = "INSERT INTO EAM_REQUEST_STAT (ID, IPADDR, SVCREQ_ID, MIN,"
                    + " MAX, TOTAL, COUNT, BEGINTIME, ENDTIME, SVCTYPE) VALUES"
                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            insRS  = conn.prepareStatement(INS_RS);

            // Maps a status code to its EAM_ERROR_CODE row; the error row insert below depends on
            // this lookup finding one.
            final String SELEC = "SELECT ID FROM EAM_ERROR_CODE WHERE CODE = ?";
            selEC  = conn.prepareStatement(SELEC);

            final String INS_STAT = "INSERT INTO EAM_STAT_ERRORS (ID, ERROR_ID, COUNT, REQSTAT_ID) "
                    + "VALUES (?, ?, ?, ?)";
            insSE  = conn.prepareStatement(INS_STAT);

            String url;
            
            // Each element must be a RequestStat, or the cast fails. An empty list still opens the
            // connection and prepares the statements, then returns without writing.
            for (Iterator i = requests.iterator(); i.hasNext();) {
                RequestStat req = (RequestStat) i.next();
                url = req.getUrl();

                // For each URL, insert the service request if it does not
                // already exist.
                try {
                    // Find or create: reuse the ID of an existing row for this URL and service,
                    // otherwise take a new ID from the sequence and insert the row. The result set
                    // is closed on both branches before rs is reused for the error code lookups.
                    selSR.setString(1, url);
                    selSR.setInt(2, req.getSvcID());
                    rs = selSR.executeQuery();
                    if (rs.next()) {
                        svcreqId = new Integer(rs.getInt(1));
                        DBUtil.closeResultSet(ctx, rs);
                    } else {
                        DBUtil.closeResultSet(ctx, rs);
                        svcreqId = getNextId(SVCREQ_SEQ_NAME);
                        insSR.setInt(1, svcreqId.intValue());
                        insSR.setInt(2, req.getSvcID());
                        insSR.setString(3, url);
                        insSR.execute();
                    }
                } catch (SQLException e) {
                    // A failed lookup or insert ends the whole batch here; requests earlier in the
                    // list have already been written on this connection.
                    throw new SystemException("Error finding ID while storing RT data.", e);
                }

                // Strip anything from the first '/' on out of the IP address
                int idx;
                // Only the text before the first slash is kept, and the request object itself is
                // updated, so the stripped value is also what the error log below prints; for
                // example abc/def is stored as abc.
                if ((idx = req.getIp().indexOf('/')) != -1) {
                    if (log.isDebugEnabled()) {
                        log.debug("Found invalid IP address " + req.getIp() + 
                                  " from request " + req + ", fixing");
                    }
                    String ip = req.getIp().substring(0, idx);
                    req.setIp(ip);
                }
                
                // The request stat ID is drawn before the insert and kept in reqStatID so the
                // error rows written below can reference it.
                reqStatID = getNextId(REQSTAT_SEQ_NAME);
                try {                    
                    int psIdx = 1;
                    insRS.setInt(psIdx++, reqStatID.intValue());
                    insRS.setString(psIdx++, req.getIp());
                    insRS.setInt(psIdx++, svcreqId.intValue());

                    // A NaN minimum means the request carries no timing; min, max and total are
                    // then all stored as -1, the marker that every performance query constant
                    // filters out with MIN != -1. The count is stored either way.
                    double min = req.getMin();
                    if (Double.isNaN(min)) {
                        insRS.setDouble(psIdx++, -1);
                        insRS.setDouble(psIdx++, -1);
                        insRS.setDouble(psIdx++, -1);
                    } else {
                        insRS.setDouble(psIdx++, req.getMin());
                        insRS.setDouble(psIdx++, req.getMax());
                        insRS.setDouble(psIdx++, req.getTotal());
                    }

                    // Columns are bound through a running index that must follow the column order
                    // of INS_RS: ID, IPADDR, SVCREQ_ID, MIN, MAX, TOTAL, COUNT, BEGINTIME,
                    // ENDTIME, SVCTYPE.
                    insRS.setDouble(psIdx++, req.getCount());
                    insRS.setLong( psIdx++, req.getBegin());
                    insRS.setLong( psIdx++, req.getEnd());
                    insRS.setInt( psIdx++, req.getSvcType());
                    insRS.executeUpdate();
                } catch (SQLException e) {
                    // The request is logged before rethrowing so the values that failed to insert
                    // are visible.
                    log.error("RT info: " + req);
                    throw new SystemException("Error inserting RT data.", e);
                }

                // The status table's keys are Integer status codes and its values Integer
                // occurrence counts; one EAM_STAT_ERRORS row per code is tied to the request stat
                // just inserted.
                Enumeration keys = req.getStatus().keys();
                while (keys.hasMoreElements()) {
                    try {
                        Integer statErrorID = getNextId(ERRSTAT_SEQ_NAME);
                        Integer errCode = (Integer) keys.nextElement();
                        Integer count = (Integer) req.getStatus().get(errCode);
                        selEC.setInt(1, errCode.intValue());
                        rs = selEC.executeQuery();
                        // A status code with no EAM_ERROR_CODE row writes nothing and raises no
                        // error.
                        if (rs.next()){
                            svcreqId = new Integer(rs.getInt(1));
                            insSE.setInt(1, statErrorID.intValue());
                            insSE.setInt(2, svcreqId.intValue());
                            insSE.setInt(3, count.intValue());
                            insSE.setInt(4, reqStatID.intValue());
                            insSE.execute();
                        }
                    } catch (SQLException e) {
                        throw new SystemException("Error inserting Error data for RT.", e);
                    } finally {
                        // Closed here on every pass so only one result set is open at a time while
                        // looping over codes.
                        DBUtil.closeResultSet(ctx, rs);
                    }
                }
            }
        }
        catch (SQLException e) {
            throw new SystemException("Could not get connection to database", e);
        } catch (CreateException e) {
            // A CreateException here can only come from getNextId, so a sequence failure ends the
            // rest of the batch.
            throw new SystemException(e);
        } catch (NamingException e) {
            throw new SystemException(e);
        } finally {
            DBUtil.closeResultSet(ctx, rs);
            DBUtil.closeStatement(ctx, selSR);
            DBUtil.closeStatement(ctx, insSR);
            DBUtil.closeStatement(ctx, insRS);
            DBUtil.closeStatement(ctx, selEC);
            DBUtil.closeStatement(ctx, insSE);
            // The connection is closed last, after every statement prepared on it.
            DBUtil.closeConnection(ctx, conn);
        }
    }

    /**
     * Delete the request information between to and from.
     * 
     * @param from start time (120432143254 jdbc time)
     * @param to end time (120432143254 jdbc time)
     * @return number of service requests deleted
     * @ejb:interface-method
     */
    public int deleteRequestInfo(long from, long to)
    {
        // A from or to of -1 drops that bound, so passing -1 for both removes every stat and error
        // row, then every service request left without data.
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);
            // Have to delete the error stats from the status table first
            String sql = "DELETE FROM EAM_STAT_ERRORS WHERE " +
                         "REQSTAT_ID IN (SELECT ID FROM EAM_REQUEST_STAT WHERE 1=1 ";
            // The 1=1 lets each optional bound start with AND whether or not the other one was
            // added.
            if (from != -1)
                sql += "AND BEGINTIME >= ? ";
            if (to != -1)
                sql += "AND ENDTIME <= ? ";
            sql += ")";
            ps = conn.prepareStatement(sql);
            // Bind only the bounds that were appended, in the same order, so i stays aligned with
            // the placeholders; with only to set, to binds to index 1.
            int i = 1;
            if (from != -1)
                ps.setLong(i++, from);
            if (to != -1)
                ps.setLong(i++, to);

            // Error rows go first because they are selected through a subquery on
            // EAM_REQUEST_STAT; once those stats were deleted, the matching error rows could no
            // longer be found by time.
            ps.executeUpdate();
            // Each statement is closed before ps is reassigned, because the finally block only
            // closes whatever ps holds at the end.
            DBUtil.closeStatement(ctx, ps);

            // Have to delete the request stats second
            sql = "DELETE FROM EAM_REQUEST_STAT WHERE 1=1 ";
            if (from != -1)
                sql += "AND BEGINTIME >= ? ";
            if (to != -1)
                sql += "AND ENDTIME <= ? ";
            ps = conn.prepareStatement(sql);
            i = 1;
            if (from != -1)
                ps.setLong(i++, from);
            if (to != -1)
                ps.setLong(i++, to);

            ps.executeUpdate();
            DBUtil.closeStatement(ctx, ps);

            // Finally, delete the SERVICE_REQUEST objects that no longer have
            // any data
            sql = "DELETE FROM EAM_SERVICE_REQUEST WHERE NOT EXISTS " +
                "(SELECT SVCREQ_ID FROM EAM_REQUEST_STAT WHERE " + 
                "EAM_SERVICE_REQUEST.ID = SVCREQ_ID)";
            // Removes service requests that have no stats left, whatever their times; only this
            // count is returned, and the counts of the first two deletes are discarded.
            ps = conn.prepareStatement(sql);
            return ps.executeUpdate();
        } catch (NamingException e) {
            throw new SystemException("Error getting connection: " + 
                                      StringUtil.getStackTrace(e), e);
        } catch (SQLException e) {
            throw new SystemException("Error deleting request info from database: " + 
                                      StringUtil.getStackTrace(e), e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, null);
        }
    }

    /**
     * @ejb:create-method
     */
    public void ejbCreate() throws CreateException
    {
        // On failure the bean is not created, so no instance runs without its plugin manager.
        try {
            // The plugin manager is asked for by the name responsetime, the same name
            // updateCollection uses when fetching merged config.
            productManager = ProductManagerUtil.getLocalHome().create();
            rtManager = productManager.getPluginManager("responsetime");
        } catch (Exception e) {
            throw new CreateException("Unable to get plugin manager: " + e.getMessage());
        }
    }

    public void ejbPostCreate()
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

    /**
     * Wraps the connection to the entity's agent; AgentNotFoundException comes from this lookup,
     * before any command is sent.
     */
    private RtCommandsClient getClient(AppdefEntityID aid)
        throws PermissionException, AgentNotFoundException
    {
        return new RtCommandsClient(AgentConnectionUtil.getClient(aid));
    }

    /**
     * Builds one segment whose ID is the service type and whose value is the statistic.
     */
    private Segment fillOutSegment(double value, Integer svcType)
    {
        Segment seg = new Segment();
        seg.setId(svcType);
        seg.setValue(value);

        return seg;
    }

    /**
     * Boxing convenience for callers that read SVCTYPE straight from a result set as an int.
     */
    private SegmentInfo fillOutSegInfo(double value, int svcType, String label)
    {
        return fillOutSegInfo(value, new Integer(svcType), label);
    }

    /**
     * Wraps a single segment in a SegmentInfo with the given label, placed at index svcType - 1;
     * type 1 lands in slot 0 and type 3 in slot 2, the same slot scheme getSegmentedUrlData uses
     * when it fills all three slots.
     */
    private SegmentInfo fillOutSegInfo(double value, Integer svcType, String label)
    {
        SegmentInfo segInfo = new SegmentInfo(label);
        Segment seg = fillOutSegment(value, svcType);
        segInfo.addSegment(svcType.intValue() - 1, seg);

        return segInfo;
    }

    /**
     * Reduces a resource to its name and entity ID; null gives null, which the summary then holds
     * as an absent parent or self.
     */
    private ResourceInfo fillOutResourceInfo(AppdefResourceValue resource)
    {
        if (resource == null) {
            return null;
        }

        ResourceInfo resourceInfo = new ResourceInfo();

        resourceInfo.setName(resource.getName());
        resourceInfo.setEntityId(resource.getEntityId());

        return resourceInfo;
    }

    /**
     * URL counterpart of fillOutResourceInfo, producing a UrlInfo named after the URL; null gives
     * null.
     */
    private UrlInfo fillOutResourceInfo(String url)
    {
        if (url == null) {
            return null;
        }

        UrlInfo urlInfo = new UrlInfo();
        urlInfo.setName(url);

        return urlInfo;
    }

    /**
     * Base builder used by the two overloads below: a null segment set is replaced by an empty
     * SegmentInfo with the matching label, so callers always receive LOW, AVG and PEAK objects.
     * urlCount and reqCount are stored as given.
     */
    private PerformanceSummary createPerfSummary(SegmentInfo low, SegmentInfo avg, SegmentInfo high,
                                                 AppdefResourceValue parent, int urlCount, int reqCount)
    {
        PerformanceSummary perf = new PerformanceSummary();
        if (low == null)
            perf.setLow(new SegmentInfo("LOW"));
        else
            perf.setLow(low);
        if (avg == null)
            perf.setAvg(new SegmentInfo("AVG"));
        else
            perf.setAvg(avg);
        if (high == null)
            perf.setPeak(new SegmentInfo("PEAK"));
        else
            perf.setPeak(high);

        perf.setUrlCount(new Integer(urlCount));
        perf.setRequestCount(new Integer(reqCount));
        perf.setParent(fillOutResourceInfo(parent));
        return perf;
    }

    /**
     * Summary for a single URL: the URL becomes the summary's own identity and the service or
     * application passed in is its parent.
     */
    private PerformanceSummary createPerfSummary(SegmentInfo low, SegmentInfo avg, SegmentInfo high,
                                                 String url, AppdefResourceValue parent, int urlCount,
                                                 int reqCount)
    {
        PerformanceSummary perf = createPerfSummary(low, avg, high, parent, urlCount, reqCount);
        perf.setMe(fillOutResourceInfo(url));

        return perf;
    }

    /**
     * Summary for a resource such as a server or service, with that resource as self and its
     * container as parent.
     */
    private PerformanceSummary createPerfSummary(SegmentInfo low, SegmentInfo avg, SegmentInfo high,
                                                 AppdefResourceValue resource,
                                                 AppdefResourceValue parent, int urlCount, int reqCount)
    {
        PerformanceSummary perf = createPerfSummary(low, avg, high, parent, urlCount, reqCount);
        perf.setMe(fillOutResourceInfo(resource));

        return perf;
    }
    
    /**
     * Enable the response time plugin for a resource
     * 
     * @param subject The subject issuing the request
     * @param id The resource to enable RT for
     * @param response Product specific configuration
     * @param enduser Whether end user RT is enabled or non-enduser RT is enabled.
     * @ejb:interface-method
     */
    public void enableRtPlugin(AuthzSubjectValue subject, AppdefEntityID id,
                               ConfigResponse response, Boolean enduser)
        throws PluginException, PermissionException, FinderException,
               AppdefEntityNotFoundException, AgentNotFoundException
    {
        if (log.isDebugEnabled()) {
            log.debug("Enabling RT for " + id);
        }
            
        // The entity's type name tells the agent which product to schedule RT collection for.
        AppdefEntityValue aval;
        String productName;
        
        aval = new AppdefEntityValue(id, subject);
        productName = aval.getTypeName();
        
        ServiceManagerLocal svcMan;

        String idString = id.getId().toString();

        ServiceValue svc = null;
        
        try {
            // Creating the agent client first means a missing agent throws before the service
            // flags are touched.
            RtCommandsClient client = getClient(id);
            try {
                svcMan = ServiceManagerUtil.getLocalHome().create();
                svc = svcMan.getServiceById(subject, id.getId());
                // The flag is saved only when it changes. If the update fails, scheduleRt is
                // skipped and the caller gets a PluginException.
                if (enduser) {
                    if (!svc.getEndUserRt()) {
                        svc.setEndUserRt(true);
                        svcMan.updateService(subject, svc);
                    }
                } else {
                    if (!svc.getServiceRt()) {
                        svc.setServiceRt(true);
                        svcMan.updateService(subject, svc);
                    }
                }
                // The schedule command is sent whether or not the flag was already set, and only
                // after any flag update has succeeded.
                client.scheduleRt(idString, productName, response, enduser, collectIPs);
            } catch (AppdefDuplicateNameException e) {
                // Both update failures are reported the same way, with the service value in the
                // message.
                throw new PluginException("Error updating service: " + svc, e);
            } catch (UpdateException e) {
                throw new PluginException("Error updating service: " + svc, e);
            } catch (NamingException e) {
                // Failures to reach or create the service manager are wrapped as SystemException
                // rather than declared.
                throw new SystemException(e);
            } catch (CreateException e) {
                throw new SystemException(e);
            }
        } catch (AgentRemoteException e) {
            // Agent failures from scheduleRt become PluginException; a flag update already made
            // above is not reverted in this method.
            throw new PluginException("Something bad happened in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        }
    }

    /**
     * Disable the response time plugin for a service. Note that this call
     * will try to disable both EU and Service RT data collectors if both are
     * enabled
     * 
     * @param subject The subject issuing the request
     * @param svc The service to disable RT for
     *
     * @ejb:interface-method
     */
    public void disableRtPlugin(AuthzSubjectValue subject, ServiceValue svc)
        throws PluginException, AgentNotFoundException, 
                AppdefEntityNotFoundException, PermissionException
    {
        // Works from the flags already in the given value rather than reloading the service, and
        // leaves both flags as they are.
        String idString = svc.getId().toString();
        String productName = svc.getAppdefResourceTypeValue().getName();

        RtCommandsClient client = getClient(svc.getEntityId());

        try {
            // End user collection is unscheduled first; if that call throws, service collection is
            // not unscheduled.
            if (svc.getEndUserRt())
                client.unscheduleRt(idString, productName, Boolean.TRUE );
            if (svc.getServiceRt())
                client.unscheduleRt(idString, productName, Boolean.FALSE);
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        }
    }
    
    /**
     * Disable the response time plugin for a resource. Use this method to
     * disable available (service) based RT collection. For more 
     * service-specific requests, see the alternate disableRtPlugin.
     * 
     * @param subject The subject issuing the request
     * @param id The resource to disable RT for
     * @param enduser Whether end user RT is disabled or non-enduser RT is disabled.
     * @ejb:interface-method
     * @see disableRtPlugin(AuthzSubjectValue, ServiceValue)
     */
    public void disableRtPlugin(AuthzSubjectValue subject,
                                AppdefEntityID id,
                                Boolean enduser)
        throws PluginException, PermissionException, CreateException, 
        FinderException, NamingException, AppdefEntityNotFoundException, 
        AgentNotFoundException
    {
        AppdefEntityValue aval;
        String productName;
        ServiceManagerLocal svcMan;
        
        aval = new AppdefEntityValue(id, subject);
        productName = aval.getTypeName();

        String idString = id.getId().toString();

        // The agent client is created before the service is loaded, so a missing agent fails the
        // call with nothing changed.
        RtCommandsClient client = getClient(id);
        ServiceValue svc = null;
        
        try {
            try {
                svcMan = ServiceManagerUtil.getLocalHome().create();
                svc = svcMan.getServiceById(subject, id.getId());
                // Nothing happens when neither kind of RT is enabled. Otherwise the requested kind
                // is unscheduled on the agent and its flag cleared.
                if (svc.getEndUserRt() || svc.getServiceRt()) {
                    
                    // Unschedule on the agent before marking the service
                    client.unscheduleRt(idString, productName, enduser);

                    // Set the service to disabled
                    if (enduser)
                        svc.setEndUserRt(false);
                    else
                        svc.setServiceRt(false);

                    // Saved only after the agent accepted the unschedule, so an agent failure
                    // leaves the flag set and the service still marked enabled.
                    svcMan.updateService(subject, svc);
                }
            } catch (AppdefDuplicateNameException e) {
                throw new PluginException("Error updating service: " + svc, e);
            } catch (UpdateException e) {
                throw new PluginException("Error updating service: " + svc, e);
            }
            
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        }
    }

    /**
     * Get the config schema for the response time plugin
     *
     * @ejb:interface-method
     */
    public ConfigSchema getConfigSchema(AuthzSubjectValue subject,
                                        AppdefEntityValue entityVal,
                                        ConfigResponse baseResponse)
        throws FinderException, NamingException, CreateException, 
        PermissionException, FinderException, PluginNotFoundException, 
        AppdefEntityNotFoundException
    {
        // Delegates to the product manager with the cached RT plugin manager, using the entity's
        // type name as the plugin type.
        return productManager.getPluginConfigSchema(rtManager,
                                                    entityVal, 
                                                    baseResponse, 
                                                    entityVal.getTypeName());
    }

    /**
     *  Get the list of URLs that we have for this resource service #ID.
     * 
     *  @return PageList of RtSvcReqValues
     *  @ejb:interface-method
     */
    public PageList getUrlsForID(AppdefEntityID id)
        throws CreateException, FinderException,
               NamingException
    {
        // Returns every service request of the service in one list without paging.
        RtSvcReqLocalHome rLHome = RtSvcReqUtil.getLocalHome();
        Collection urlsLocal = rLHome.findBySvc(id.getId());
        PageList list = new PageList();

        for (Iterator i = urlsLocal.iterator(); i.hasNext();) {
            RtSvcReqLocal local = (RtSvcReqLocal) i.next();
            list.add(local.getRtSvcReqValue());
        }

        // totalSize equals the number of entries, so a caller paging on it sees a single page.
        list.setTotalSize(list.size());
        return list;
    }

    /**
     * Get the PageList of cumulative request stats for a given service id
     * over given interval and given resource (a web page resource).
     * 
     * @return PageList of RequestStats (all will be from the same svcreq_id,
     * the value for service id that was given)
     *
     * @ejb:interface-method
     */
    public PageList getUrlDataForID(AppdefEntityID id, long begin, long end, 
                                    int svcType)
        throws CreateException, FinderException, NamingException
    {
        RtSvcReqLocalHome rLHome = RtSvcReqUtil.getLocalHome();
        RtRequestStatLocalHome rsHome = RtRequestStatUtil.getLocalHome();
        Integer intID = id.getId();
        Collection urlsLocal = rLHome.findBySvc(intID);
        PageList list = new PageList();

        // Builds one RequestStat per URL that has stats of the given type between begin and end;
        // recompute folds each stored stat into it, and URLs without such stats are left out.
        for (Iterator i = urlsLocal.iterator(); i.hasNext();) {
            RtSvcReqLocal local = (RtSvcReqLocal) i.next();
            Collection reqs = rsHome.findBySvcIDDateType(local, new Long(begin), 
                                                   new Long(end),
                                                   new Integer(svcType));
            if (!reqs.isEmpty()) {
                // Built with the service ID, so every entry carries the same ID whatever URL it
                // came from.
                RequestStat rs = new RequestStat(intID);
                for (Iterator reqIt = reqs.iterator(); reqIt.hasNext();) {
                    RtRequestStatLocal statLocal = 
                        (RtRequestStatLocal) reqIt.next();
                    rs.recompute(statLocal.getRequestStat());
                }
                list.add(rs);
            }
        }
        list.setTotalSize(list.size());
        return list;
    }

    /**
     *  Get the list of request stat's for the given resource id.
     * 
     *  @return PageList of RequestStats
     *  @ejb:interface-method
     */
    public PageList getDetailsForID(AppdefEntityID id)
        throws CreateException, FinderException,
               NamingException
    {
        RtSvcReqLocalHome rLHome = RtSvcReqUtil.getLocalHome();
        RtRequestStatLocalHome rsHome = RtRequestStatUtil.getLocalHome();
        Collection urlsLocal = rLHome.findBySvc(id.getId());
        PageList list = new PageList();

        // Flattens the stats of every URL of the service into one list, URL by URL, with no time
        // filter and no paging.
        for (Iterator i = urlsLocal.iterator(); i.hasNext();) {
            RtSvcReqLocal local = (RtSvcReqLocal) i.next();
            Collection statList = rsHome.findBySvcID(local);
            for (Iterator statIt = statList.iterator(); statIt.hasNext();) {
                RtRequestStatLocal statLocal = 
                    (RtRequestStatLocal) statIt.next();
                list.add(statLocal.getRequestStat());
            }
        }

        list.setTotalSize(list.size());
        return list;
    }
    
    /**
     *  Get the list of request stat's for the given resource and 
     *  given resource name.
     * 
     *  @return PageList has all of the RequestStat objects for the given
     *       resources.
     *  @ejb:interface-method
     */
    public PageList getDetailsForID(AppdefEntityID id, String url)
        throws CreateException, FinderException,
               NamingException
    {
        RtSvcReqLocalHome rLHome = RtSvcReqUtil.getLocalHome();
        RtRequestStatLocalHome rsHome = RtRequestStatUtil.getLocalHome();
        // Looks up the single service request for this URL and service, then returns all of its
        // stats.
        RtSvcReqLocal local = rLHome.findByUrlAndSvc(url, id.getId());
        PageList list = new PageList();

        Collection statList = rsHome.findBySvcID(local);
        for (Iterator it = statList.iterator(); it.hasNext();) {
            RtRequestStatLocal statLocal = 
                (RtRequestStatLocal) it.next();
            list.add(statLocal.getRequestStat());
        }

        list.setTotalSize(list.size());
        return list;
    }


    /**
     * @ejb:interface-method
     */
    public void updateCollection( AuthzSubjectValue subject, AppdefEntityID id,
                                  ConfigResponse response, boolean eu )
        throws PermissionException, CreateException, FinderException, 
        NamingException, PluginException, SystemException, 
        AppdefEntityNotFoundException, AgentNotFoundException, ConfigFetchException
    {
        AppdefEntityValue aval;
        String productName;

        aval = new AppdefEntityValue(id, subject);
        productName = aval.getTypeName();

        String idString = id.getId().toString();

        try {
            ConfigManagerLocal cMan = ConfigManagerUtil.getLocalHome().create();

            // Recombine with base config.
            ConfigResponse mergedResponse = cMan.getMergedConfigResponse(subject, "responsetime", id, true);

            // The agent receives the config merged from the stored responsetime settings, fetched
            // just above.
            RtCommandsClient client = getClient(id);            
            // eu is boxed because reScheduleRt takes a Boolean.
            client.reScheduleRt(idString, productName, mergedResponse, new Boolean(eu) );
            
        } catch (NamingException e) {
            throw new SystemException(e);
        } catch (CreateException e) {
            throw new SystemException(e);
        } catch (EncodingException e) {
            throw new PluginException("unable to decode config", e);
        } catch (AgentRemoteException e) {
            throw new PluginException("Something bad happened in the agent", e);
        } catch (AgentConnectionException e) {
            throw new PluginException("Could not connect to agent", e);
        }
    }

    /**
     *  Get the list of request stat's for the given resource id.
     * 
     *  @return PageList of RequestStats
     *  @ejb:interface-method
     */
    public PageList getDetailsByTime(AppdefEntityID id, long begin, long end)
        throws CreateException, FinderException, NamingException
    {
        RtRequestStatLocalHome rsHome = RtRequestStatUtil.getLocalHome();
        PageList page = new PageList();
        // The finder receives the service ID and both times as boxed Long values; every matching
        // stat is returned without paging.
        Collection locals = rsHome.findBySvcAndDate(id.getId(), new Long(begin), 
                                              new Long(end));
        for (Iterator statIt = locals.iterator(); statIt.hasNext();) {
            RtRequestStatLocal statLocal = 
                (RtRequestStatLocal) statIt.next();
            page.add(statLocal.getRequestStat());
        }
        
        page.setTotalSize(page.size());
        return page;
    }

    /**
     * Get segment data in the form of 8 "performance summaries" for
     * all of the **URLs** for a given service.
     * @return PageList of PerformanceSummaries
     *
     * @ejb:interface-method
     */
    public PageList getSegmentedUrlData(AppdefResourceValue parent,
                                        AppdefEntityID[] services,
                                        long begin, long end, long interval,
                                        PageControl pc)
        throws CreateException, FinderException, NamingException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PageList summaries = new PageList();

        // An empty array returns an empty list, not eight empty buckets.
        if (services.length == 0) {
            // We have no services to worry about
            return summaries;
        }

        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);
            // Increment the "open connections" metric
            increment(conn);
            String sql = null;
            int idx;

            // Comma-separated literal IDs for the @@IDS@@ token; IDs 4 and 9 give 4, 9.
            StringBuffer ids = new StringBuffer();
            for (int cv = 0; cv < services.length; cv++) {
                if (cv == 0)
                    ids.append(services[cv].getID());
                else 
                    ids.append( ", " + services[cv].getID());
            }
            
            // All three tokens become literal text, so this query runs as a plain Statement with
            // nothing bound.
            sql = PRE_SQL_LOAD_DATA_AGG_APP_INTERVAL;
            sql = StringUtil.replace( sql, "@@IDS@@", ids.toString() );
            sql = StringUtil.replace( sql, "@@BEGIN@@", new Long(begin).toString() );
            sql = StringUtil.replace( sql, "@@INTERVAL@@", new Long(interval).toString() );
            
            stmt = conn.createStatement();

            // Query time is logged only at debug level.
            StopWatch timer = new StopWatch();
            
            rs = stmt.executeQuery( sql );
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlData(): " + timer);
                log.debug("SQL: " + sql);
            }

            // done tracks whether the cursor has passed the last row; rows arrive ordered by i
            // with at most one per bucket, so each bucket index is compared with the current row.
            boolean done = !rs.next();
            
            // Always emits eight summaries, one per bucket. With rows only for i = 0 and i = 3,
            // buckets 0 and 3 get the averaged value and buckets 1, 2 and 4 to 7 get NaN
            // placeholders.
            for (idx = 0; idx <= 7; idx++) {
                PerformanceSummary perf;

                // A bucket with no row gets NaN in all three sets, in slot 0, with no resource and
                // zero counts.
                if (done || rs.getInt("i") != idx) {
                    perf = createPerfSummary(fillOutSegInfo(Double.NaN, new Integer(1), "LOW"),
                                             fillOutSegInfo(Double.NaN, new Integer(1), "AVG"),
                                             fillOutSegInfo(Double.NaN, new Integer(1), "PEAK"),
                                             (AppdefResourceValue) null, null, 0, 0);
                    summaries.add(perf);
                    continue;
                } else {
                    // Only AVG carries data; LOW and PEAK are filled with 1. Everything goes in
                    // slot 0 because types 1 to 3 are pooled into one row per bucket.
                    perf = createPerfSummary(fillOutSegInfo(1, new Integer(1), "LOW"),
                                             fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                            new Integer(1), "AVG"),
                                             fillOutSegInfo(1, new Integer(1), "PEAK"),
                                             (AppdefResourceValue) null, null, 0, 0);
                    summaries.add(perf);
                    // Advance only after a row has been used, so a row whose i is ahead of idx
                    // waits for its own bucket.
                    done = !rs.next();
                }
            }

        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance data: ", e); // bubble up
            
        } finally {
            DBUtil.closeResultSet(ctx, rs);
            DBUtil.closeStatement(ctx, stmt);
            DBUtil.closeJDBCObjects(ctx, conn, null, null);

            // Decrement the "open connections" metric
            decrement(conn);
        }

        return summaries;
    }

    /**
     * Get segment data in the form of 8 "performance summaries" for
     * all of the **URLs** for a given service.
     * @return PageList of PerformanceSummaries
     *
     * @ejb:interface-method
     */
    public PageList getSegmentedUrlData(AppdefResourceValue parent,
                                        List services, long begin,
                                        long end,
                                        PageControl pc)
        throws CreateException, FinderException, NamingException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;
        PageList summaries = new PageList();

        // An empty list returns before any SQL is built; the placeholder builder below needs at
        // least one element.
        if (services.isEmpty()) {
            // We have no services to worry about
            return summaries;
        }
            
        Iterator it;
        
        it = services.iterator();
        AppdefResourceValue child;
        // The first element produces the first ?, each further one adds , ?; three services give
        // ?, ?, ?.
        it.next();

        // Build up the ( ?, ?, ?)
        StringBuffer replacement = new StringBuffer(" ?");
        while( it.hasNext() ) {
            it.next();
            replacement.append(", ?");
        }
        
        // The data and count SQL get the same placeholder list, so both are bound identically:
        // service IDs, then begin, then end.
        StringBuffer sql = new StringBuffer( StringUtil.replace( SQL_APPLICATION_AGGREGATE, 
                "@@REPLACE@@", replacement.toString() ) );

        StringBuffer sqlCount = new StringBuffer( StringUtil.replace( SQL_APPLICATION_AGGREGATE_COUNT, 
                "@@REPLACE@@", replacement.toString() ) );
        
        // Add the sort order; this query names its minimum and maximum subMin and subMax
        sql.append(StringUtil.replace(getSortOrder(pc), "rstatM", "subM"));
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Increment the "open connections" metric
            increment(conn);
            
            ps = conn.prepareStatement(sql.toString() );
            int i = 1;
            int idx;
            
            it = services.iterator();
            // Each element must be an AppdefResourceValue; its entity ID fills the next
            // placeholder in list order.
            while (it.hasNext()) {
                child = (AppdefResourceValue) it.next();
                ps.setInt(i++, child.getEntityId().getID());
            }

            // The time bounds follow the last service ID, matching their position after the IN
            // list.
            ps.setLong(i++, begin);
            ps.setLong(i++, end);

            StopWatch timer = new StopWatch();
            
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlData(): " + timer);
                log.debug("SQL: " + sql);
            }
            
            // Skip the URLs of the earlier pages; the loop stops on the first row of the page
            int stop = 0;
            // A page size of -1 turns skipping off. With page 2 and size 10, stop is 20, so the
            // loop below passes over 20 distinct URLs and halts on the first row of the 21st.
            if (pc.getPagesize() != -1)
                stop = pc.getPagenum() * pc.getPagesize();
            String currentUrl = null, nextUrl;
            int currentNumReq = 0, nextNumReq, type;
            boolean more = rs.next();
            // URLs are counted when the URL changes between consecutive rows; i counts URLs seen.
            // On page 0 the very first row breaks out at once and is then handled by the next
            // loop.
            for( i = 0; more; more = rs.next() ) {
                nextUrl = rs.getString("summaryURL");
                nextNumReq = rs.getInt("maxCount");

                if (currentUrl == null || !currentUrl.equals(nextUrl)) {
                    if (i++ == stop)
                        break;
                    currentUrl = nextUrl;
                    currentNumReq = nextNumReq;
                    continue;
                }
            }
            // Reset so the first row of the page starts a new summary instead of being merged into
            // the last skipped URL.
            currentUrl = null;
            
            // A negative page size means no limit.
            int pageSize = (pc.getPagesize() >= 0) ? pc.getPagesize()
                                                   : Integer.MAX_VALUE;
            
            SegmentInfo slow = null, savg = null, speak = null;
            boolean noneFound = true;
            // Rows of one URL are merged while consecutive rows share it; a change of URL closes
            // the previous summary. idx counts closed summaries, and once it reaches the page size
            // the loop ends and the URL begun by that last row is dropped by the check after the
            // loop.
            for (idx = 0; idx < pageSize && more; more = rs.next()) {
                PerformanceSummary perf;
                // Set on any row so the final summary is added only when the page read data.
                noneFound = false;

                nextUrl = rs.getString("summaryURL");
                nextNumReq = rs.getInt("maxCount");
                
                if (currentUrl == null || !currentUrl.equals(nextUrl)) {
                    // We've found all of the data we're going to find for
                    // the current URL
                    if (currentUrl != null) {
                        perf = createPerfSummary(slow, savg, speak, 
                                                 currentUrl, parent, 1, currentNumReq);
                        summaries.add(perf);
                        idx++;
                    }
                    currentUrl = nextUrl;
                    currentNumReq = nextNumReq;
                    
                    // Each new URL starts with all three type slots filled with 0.0, so a type
                    // with no row for this URL reads as zero rather than missing.
                    slow = new SegmentInfo("LOW");
                    savg = new SegmentInfo("AVG");
                    speak = new SegmentInfo("PEAK");
                    // Slots 0 to 2 hold types 1 to 3.
                    for( int t = 1; t < 4; t++ ) {
                        slow.addSegment(t-1, new Segment(t, 0.0d));
                        savg.addSegment(t-1, new Segment(t, 0.0d));
                        speak.addSegment(t-1, new Segment(t, 0.0d));
                    }
                }

                // The row's type picks the slot it overwrites; a type 2 row replaces the
                // placeholder at index 1 in all three sets.
                type = rs.getInt("SVCTYPE");
                
                double min = rs.getDouble("subMin");
                double max = rs.getDouble("subMax");
                double avg = rs.getDouble("subAvg");
                
                slow.addSegment( type - 1, new Segment(type, min));
                savg.addSegment( type - 1, new Segment(type, avg));
                speak.addSegment( type - 1, new Segment(type, max));
            }
            
            // Add the last one
            if (!noneFound && idx < pageSize) {
                PerformanceSummary perf = 
                    createPerfSummary(slow, savg, speak, 
                                      currentUrl, parent, 1, currentNumReq);
                summaries.add(perf);
            }

            // The data statement and result set are closed before the count query reuses the
            // connection.
            DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            decrement(conn);
            
            increment(conn);

            psCount = conn.prepareStatement( sqlCount.toString() );
            i = 1;
            it = services.iterator();
            while (it.hasNext()) {
                child = (AppdefResourceValue) it.next();
                psCount.setInt(i++, child.getEntityId().getID());
            }
            psCount.setLong(i++, begin);
            psCount.setLong(i++, end);
            
            // The stopwatch is reset so the debug line shows the count query's own time.
            timer.reset();
            rs = psCount.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlData(): " + timer);
                log.debug("SQL: " + sqlCount);
            }            
            // The first row of the count result sets the total; no row means zero.
            if (rs.next()) {
                summaries.setTotalSize(rs.getInt(1));
            } else {
                summaries.setTotalSize(0);
            }
            
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } finally {
            DBUtil.closeStatement(ctx, ps);
            DBUtil.closeJDBCObjects(ctx, conn, psCount, rs);

            // Decrement the "open connections" metric
            decrement(conn);
        }

        return summaries;
    }

    /**
     * For each server, get the performance summary (complete, aggregate) over a
     * given time frame.
     *  
     * @return a PageList containing all of PerformanceSummary objects for the
     *         given children.
     * 
     * @ejb:interface-method
     */
    public PageList getAggPerformanceByServer(AuthzSubjectValue subject,
                                              AppdefResourceValue parent,
                                              List servers,
                                              long begin, long end,
                                              PageControl pc )
        throws AppdefEntityNotFoundException, PermissionException, CreateException, NamingException
    {
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement psCount = null;
        ResultSet rs = null;
        PageList     summaries = new PageList();
        Iterator it;
        // Server ID to server value, filled while binding so each result row can be matched back
        // to its server.
        HashMap map = new HashMap();
        
        StringBuffer sql =
                new StringBuffer(PRE_SQL_LOAD_DATA_AGG_SERVER);
        
        StringBuffer sqlCount =
            new StringBuffer(PRE_SQL_COUNT_DATA_AGG_SERVER);

        // An empty server list returns an empty page before any connection is taken.
        if (servers.isEmpty()) {
            // No children -> no data
            return summaries;
        }

        it = servers.iterator();
        AppdefResourceValue child;
        // Same placeholder building as the other list queries: one ? for the first server and , ?
        // for each further one, appended to both statements.
        it.next();
        sql.append(" ?");
        sqlCount.append(" ?");
        while( it.hasNext() ) {
            it.next();
            sql.append(", ?");
            sqlCount.append(", ?");
        }

        // The count statement gets the same closing clause but no sort order.
        sql.append( POST_SQL_LOAD_DATA_AGG_SERVER );
        sqlCount.append( POST_SQL_LOAD_DATA_AGG_SERVER );

        sql.append(getSortOrder(pc));
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Increment the "open connections" metric
            increment(conn);
            
            try {
                ps = conn.prepareStatement(sql.toString());
    
                int i = 1, id;
                it = servers.iterator();
                // Binding order is the server IDs, begin, end and the two service types 2 and 3.
                while (it.hasNext()) {
                    child = (AppdefResourceValue) it.next();
                    id = child.getEntityId().getID();
                    ps.setInt(i++, id);
                    map.put(new Integer(id), child);
                }
    
                ps.setLong(i++, begin);
                ps.setLong(i++, end);
                ps.setInt(i++, 2);
                ps.setInt(i++, 3);
    
                PerformanceSummary perf;
                StopWatch timer = new StopWatch();
                
                rs = ps.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByServer(): " + timer);
                    log.debug("SQL: " + sql);
                }            
                
                // DBUtil.seek positions the cursor for the requested page before rows are read.
                DBUtil.seek(rs, pc);
    
                AppdefResourceValue server;
                int pageSize = (pc.getPagesize() >= 0) ? pc.getPagesize()
                                                       : Integer.MAX_VALUE;
                // One summary per row, that is per server and type, so a server with data of both
                // types yields two summaries, each with its single segment at slot type - 1.
                for (int idx = 0; idx < pageSize && rs.next(); idx++) {
                    // Every SERVER_ID returned is in the map, since the IN list was built from the
                    // same servers.
                    server = (AppdefResourceValue) map.get(new Integer(rs.getInt("SERVER_ID")));
    
                    perf = createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                            rs.getInt("SVCTYPE"), "LOW"),
                                             fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                            rs.getInt("SVCTYPE"), "AVG"),
                                             fillOutSegInfo(rs.getDouble("rstatMax"),
                                                            rs.getInt("SVCTYPE"), "PEAK"),
                                             server, parent, rs.getInt("numURLS"),
                                             rs.getInt("rstatSumCount"));
    
                    summaries.add(perf);
                }
            } finally {
                // Make sure to close JDBC resources
                DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            }

            try {
                
                psCount = conn.prepareStatement(sqlCount.toString() );
                
                int i = 1, id;
                it = servers.iterator();
                while (it.hasNext()) {
                    child = (AppdefResourceValue) it.next();
                    id = child.getEntityId().getID();
                    psCount.setInt(i++, id);
                }
                psCount.setLong(i++, begin);
                psCount.setLong(i++, end);
                psCount.setInt(i++, 2);
                psCount.setInt(i++, 3);
                
                StopWatch timer = new StopWatch();
                rs = psCount.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByServer(): " + timer);
                    log.debug("SQL: " + sqlCount);
                }
                // The count query groups like the data query: each summary is one row counting 1.
                int total = 0;
                while (rs.next()) {
                    total += rs.getInt(1);
                }
                summaries.setTotalSize(total);
            } finally {
                DBUtil.closeJDBCObjects(ctx, null, psCount, rs);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } finally {
            // Each inner block has already closed its own statement and result set, so only the
            // connection remains.
            DBUtil.closeConnection(ctx, conn);
            
            // Decrement the "open connections" metric
            decrement(conn);
        }

        return summaries;
    }

    /**
     * Get the aggregate performance for the given services over a frame in time, for
     * 8 different segments.
     *
     * @return The PageList of 8 PerformanceSummary objects, one for each
     *         segment.
     *
     * @ejb:interface-method
     */
    public PageList getAggPerformanceByService(AuthzSubjectValue subject,
                                               List children,
                                               long begin, long end,
                                               long interval,
                                               PageControl pc)
        throws AppdefEntityNotFoundException, PermissionException, CreateException,
        NamingException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PageList     summaries = new PageList();

        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Increment the "open connections" metric
            increment(conn);
            
            Iterator it;
            String sql = null;
            int id;
            int idx;

            StringBuffer ids = new StringBuffer();
            
            // Checked after the connection is taken; returning inside the try still runs the
            // finally that closes it.
            if (children.isEmpty()) {
                return summaries;
            }
            
            // The first ID is appended bare and later ones with a leading comma, giving for
            // example 4, 9, 12.
            it = children.iterator();
            AppdefResourceValue child = (AppdefResourceValue) it.next();
            id = child.getEntityId().getID();
            ids.append(id);
            while( it.hasNext() ) {
                child = (AppdefResourceValue) it.next();
                id = child.getEntityId().getID();
                ids.append( ", " + id );
            }

            // Tokens are replaced with literal values; interval multiplies the bucket index, so
            // the eight buckets together span begin to begin + 8 * interval.
            sql = PRE_SQL_LOAD_DATA_AGG_SERVICE_INTERVAL;

            sql = StringUtil.replace( sql, "@@IDS@@", ids.toString() );
            sql = StringUtil.replace( sql, "@@BEGIN@@", new Long(begin).toString() );
            sql = StringUtil.replace( sql, "@@INTERVAL@@", new Long(interval).toString() );
            
            stmt = conn.createStatement();
            
            StopWatch timer = new StopWatch();
            
            rs = stmt.executeQuery( sql );
            if (log.isDebugEnabled()) {
                log.debug("getAggPerformanceByService(): " + timer);
                log.debug("SQL: " + sql);
            }

            PerformanceSummary perf;

            // done is true once the cursor passes the last row; rows arrive ordered by i.
            boolean done = !rs.next();
            
            // Always eight summaries; a bucket with no rows gets NaN placeholders in slot 0, as in
            // getSegmentedUrlData.
            for (idx = 0; idx <= 7; idx++) {
                // A bucket takes the first row with its index; its other rows (other services or
                // types) are skipped. The segment slot comes from that row's SVCTYPE, 2 or 3 here.
                if (done || rs.getInt("i") != idx) {
                    perf = createPerfSummary(fillOutSegInfo(Double.NaN, new Integer(1), "LOW"),
                                             fillOutSegInfo(Double.NaN, new Integer(1), "AVG"),
                                             fillOutSegInfo(Double.NaN, new Integer(1), "PEAK"),
                                             (AppdefResourceValue) null, null, 0, 0);
                    summaries.add(perf);
                    continue;
                } else {
                    
                    // As in the application query, LOW and PEAK are filled with 1 and only AVG
                    // carries the value of the bucket's first row.
                    perf = createPerfSummary(fillOutSegInfo(1, rs.getInt("SVCTYPE"), "LOW"),
                                             fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                              rs.getInt("SVCTYPE"), "AVG"),
                                             fillOutSegInfo(1, rs.getInt("SVCTYPE"), "PEAK"),
                                             (AppdefResourceValue) null, null, 0, 0);
                    summaries.add(perf);
                    // Advance past every remaining row of this bucket so the next pass starts on
                    // the first row of a later bucket, or finds done.
                    do {
                        done = !rs.next();
                    } while (!done && rs.getInt("i") == idx);
                }
            }

        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, stmt, rs);

            // Decrement the "open connections" metric
            decrement(conn);
        }

        return summaries;
    }

    /**
     * For each service, get the performance summary (complete, aggregate) over a
     * given time frame.
     *  
     * @return a PageList containing all of PerformanceSummary objects for the
     *         given children.
     * 
     * @ejb:interface-method
     */
    public PageList getAggPerformanceByService(AuthzSubjectValue subject,
                                               List children,
                                               long begin, long end,
                                               PageControl pc )
        throws AppdefEntityNotFoundException, PermissionException, CreateException,
            NamingException
    {
        Connection conn = null;
        PreparedStatement  ps = null;
        PreparedStatement  psCount = null;
        ResultSet rs = null;
        PageList     summaries = new PageList();
        Iterator it;
        HashMap map = new HashMap();
        
        StringBuffer sql =
                new StringBuffer(PRE_SQL_LOAD_DATA_AGG_SERVICE);
        
        StringBuffer sqlCount =
            new StringBuffer(PRE_SQL_COUNT_DATA_AGG_SERVICE);

        // An empty list returns an empty page before any SQL runs.
        if (children.isEmpty()) {
            // No children -> no data
            return summaries;
        }

        it = children.iterator();
        AppdefResourceValue child;
        it.next();
        sql.append(" ?");
        sqlCount.append(" ?");
        while( it.hasNext() ) {
            it.next();
            sql.append(", ?");
            sqlCount.append(", ?");
        }
        // Both statements end with the same IN closing, time and type filters and GROUP BY; only
        // the data statement is sorted.
        sql.append( POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES );
        sqlCount.append( POST_SQL_LOAD_DATA_AGG_SERVICE_2_SVCTYPES );

        sql.append(getSortOrder(pc));
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Increment the "open connections" metric
            increment(conn);
            
            try {
                ps = conn.prepareStatement(sql.toString());
                
                int i = 1, id;
                it = children.iterator();
                // Binds IDs in list order and remembers each child by ID for matching result rows.
                while (it.hasNext()) {
                    child = (AppdefResourceValue) it.next();
                    id = child.getEntityId().getID();
                    ps.setInt(i++, id);
                    map.put(new Integer(id), child);
                }
    
                ps.setLong(i++, begin);
                ps.setLong(i++, end);
                ps.setInt(i++, 2);
                ps.setInt(i++, 3);
    
                PerformanceSummary perf;
                StopWatch timer = new StopWatch();
                
                rs = ps.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByService(): " + timer);
                    log.debug("SQL: " + sql);
                }
                // Skips to the requested page before the read loop.
                DBUtil.seek(rs, pc);
    
                AppdefResourceValue serviceValue;
                ServerLightValue parValue;
                int pageSize = (pc.getPagesize() >= 0) ? pc.getPagesize()
                                                       : Integer.MAX_VALUE;
                for (int idx = 0; idx < pageSize && rs.next(); idx++) {
                    // The map value is cast to ServiceValue to reach its server, so every child
                    // must be a ServiceValue.
                    serviceValue = (ServiceValue) map.get(new Integer(rs.getInt("SERVICEID")));
                    parValue = ((ServiceValue) serviceValue).getServer();
    
                    // Self is the service and parent its server, with the row's distinct URL count
                    // and total request count.
                    perf =
                        createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                         rs.getInt("SVCTYPE"), "LOW"),
                                          fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                            rs.getInt("SVCTYPE"), "AVG"),
                                          fillOutSegInfo(rs.getDouble("rstatMax"),
                                                            rs.getInt("SVCTYPE"), "PEAK"),
                                          serviceValue, parValue,
                                          rs.getInt("numURLS"), rs.getInt("rstatSumCount"));
                    summaries.add(perf);
                }
            } finally {
                DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            }

            try {
                psCount = conn.prepareStatement(sqlCount.toString() );
                
                int i = 1, id;
                it = children.iterator();
                while (it.hasNext()) {
                    child = (AppdefResourceValue) it.next();
                    id = child.getEntityId().getID();
                    psCount.setInt(i++, id);
                }
                psCount.setLong(i++, begin);
                psCount.setLong(i++, end);
                psCount.setInt(i++, 2);
                psCount.setInt(i++, 3);
                
                StopWatch timer = new StopWatch();
                rs = psCount.executeQuery();
                if (log.isDebugEnabled()) {
                    log.debug("getAggPerformanceByService(): " + timer);
                    log.debug("SQL: " + sqlCount);
                }
                // The count query groups like the data query: each summary is one row counting 1.
                int total = 0;
                while (rs.next()) {
                    total += rs.getInt(1);
                }
                summaries.setTotalSize(total);
            } finally {
                DBUtil.closeJDBCObjects(ctx, null, psCount, rs);
            }
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } finally {
            DBUtil.closeConnection(ctx, conn);

            // Decrement the "open connections" metric
            decrement(conn);
        }

        return summaries;
    }
            
    /**
     *  Get the performance summary for each URL of a given service.
     * 
     *  @return PageList of all PerformanceSummary objects for the given
     *                   service.
     *  @ejb:interface-method
     */
    public PageList getServicesPerformance( AuthzSubjectValue subject, 
                                            AppdefResourceValue service,
                                            long begin, long end, 
                                            PageControl pc )
        throws CreateException, FinderException, NamingException
    {
        AppdefEntityID id = service.getEntityId();
        Connection conn = null;
        PreparedStatement  ps = null;
        ResultSet rs = null;
        PageList     summaries = new PageList();
        // The data query is sorted by the page control; the count query counts distinct URLs
        // without grouping, giving one row.
        String sql =
          SQL_LOAD_DATA_BY_SERVICE_2_SVCTYPES +
          getSortOrder(pc);

        String sqlCount = SQL_COUNT_DATA_BY_SERVICE;
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Increment the "open connections" metric
            increment(conn);
            
            ps = conn.prepareStatement(sql);
            
            // Parameters in order: service ID, begin, end, types 2 and 3; the count query below is
            // bound the same way.
            int i = 1, idx;
            ps.setInt(i++, id.getID());
            ps.setLong(i++, begin);
            ps.setLong(i++, end);
            ps.setInt(i++, 2);
            ps.setInt(i++, 3);

            StopWatch timer = new StopWatch();
            
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getAggPerformanceByService(): " + timer);
                log.debug("SQL: " + sql);
            }            

            DBUtil.seek(rs, pc);

            int pageSize = (pc.getPagesize() >= 0) ? pc.getPagesize()
                                                   : Integer.MAX_VALUE;
            // One summary per URL and type row, with the URL as self, the service as parent and a
            // URL count of 1.
            for (idx = 0; idx < pageSize && rs.next(); idx++) {
                PerformanceSummary perf;
                perf = createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                        rs.getInt("SVCTYPE"), "LOW"),
                                         fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                        rs.getInt("SVCTYPE"), "AVG"),
                                        fillOutSegInfo(rs.getDouble("rstatMax"),
                                                       rs.getInt("SVCTYPE"), "PEAK"),
                                         rs.getString("URL"), service,
                                         1, rs.getInt("rstatSumCount"));
                summaries.add(perf);
            }

            // The data statement is closed before ps is reassigned to the count query, since the
            // finally block closes only what ps holds at the end.
            DBUtil.closeJDBCObjects(ctx, null, ps, rs); 
            
            // Decrement the "open connections" metric

            // now count
            decrement(conn);
            ps = conn.prepareStatement(sqlCount);
            i = 1;
            ps.setInt(i++, id.getID());
            ps.setLong(i++, begin);
            ps.setLong(i++, end);
            ps.setInt(i++, 2);
            ps.setInt(i++, 3);
            timer = new StopWatch();
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getAggPerformanceByService(): " + timer);
                log.debug("SQL: " + sqlCount);
            }            
            // The total is the number of distinct URLs with data for the service.
            if (rs.next()) {
                summaries.setTotalSize(rs.getInt(1));
            } else {
                summaries.setTotalSize(0);
            }
            
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, ps, rs);
        }

        return summaries;
    }

    /**
     *  Get the performance summaries of a URL for each service of the
     *  given entity.
     * 
     *  @return Map of service type to PageList of PerformanceSummary
     *          objects.
     *  @ejb:interface-method
     */
    public Map getSegmentedUrlPerformance( AuthzSubjectValue subject, 
                                           AppdefResourceValue entity,
                                           String url,
                                           long begin, long end, 
                                           PageControl pc )
        throws CreateException, FinderException, NamingException,
                AppdefEntityNotFoundException, PermissionException
    {
        AppdefEntityID appId = entity.getEntityId();

        // Collects every service under the entity through its flattened service IDs and loads each
        // one's resource value; these become the IN list.
        AppdefEntityValue app = new AppdefEntityValue(appId, subject);
          
          AppdefEntityID[] serviceIds = app.getFlattenedServiceIds(subject);

          ArrayList services = new ArrayList();
  
          for (int i = 0; i < serviceIds.length; i++) {
              services.add((new AppdefEntityValue( serviceIds[i], subject )).
                            getResourceValue());
          }
          
        Connection conn = null;
        PreparedStatement  ps = null;
        PreparedStatement  psCount = null;
        ResultSet rs = null;
        Iterator it;
        PageList     summaries = new PageList();
        HashMap map = new HashMap();
        HashMap dataMap = new HashMap();
        
        StringBuffer sql =
                new StringBuffer(PRE_SQL_URL_SVC_MAP);
        StringBuffer sqlCount =
                new StringBuffer(PRE_SQL_COUNT_URL_SVC_MAP);

        // An entity without services returns an empty map.
        if (services.isEmpty()) {
            // No children -> no data
            return dataMap;
        }

        it = services.iterator();
        AppdefResourceValue child;
        it.next();
        sql.append(" ?");
        sqlCount.append(" ?");
        while( it.hasNext() ) {
            it.next();
            sql.append(", ?");
            sqlCount.append(", ?");
        }

        sql.append( POST_SQL_URL_SVC_MAP );
        sqlCount.append( POST_SQL_URL_SVC_MAP );

        sql.append(getSortOrder(pc));
        
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Increment the "open connections" metric
            increment(conn);
            
            // The URL binds first, then the service IDs in list order, then begin and end; the
            // count query follows the same order.
            ps = conn.prepareStatement(sql.toString() );
            int i = 1, id;
            ps.setString(i++, url);
            it = services.iterator();
            while (it.hasNext()) {
                child = (AppdefResourceValue) it.next();
                id = child.getEntityId().getID();
                ps.setInt(i++, id);
                map.put(new Integer(id), child);
            }

            ps.setLong(i++, begin);
            ps.setLong(i++, end);

            ServiceValue serviceValue;
            int idx;
            PerformanceSummary perf;
            StopWatch timer = new StopWatch();
            
            rs = ps.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlPerformance(): " + timer);
                log.debug("SQL: " + sql);
            }            
            DBUtil.seek(rs, pc);

            int pageSize = (pc.getPagesize() >= 0) ? pc.getPagesize()
                                                   : Integer.MAX_VALUE;
            // Each row is one service and type for this URL. Summaries are grouped into dataMap by
            // SVCTYPE, so rows for types 2 and 3 give keys 2 and 3, each holding a page list in
            // row order.
            for (idx = 0; idx < pageSize && rs.next(); idx++) {
                // Cast to ServiceValue, so the flattened resource values must be services.
                serviceValue = (ServiceValue) map.get(new Integer(rs.getInt("SERVICEID")));
                perf = createPerfSummary(fillOutSegInfo(rs.getDouble("rstatMin"),
                                                        rs.getInt("SVCTYPE"), "LOW"),
                                         fillOutSegInfo(rs.getDouble("rstatAvg"),
                                                        rs.getInt("SVCTYPE"), "AVG"),
                                         fillOutSegInfo(rs.getDouble("rstatMax"),
                                                        rs.getInt("SVCTYPE"), "PEAK"),
                                         url, serviceValue,
                                         1, rs.getInt("rstatSumCount"));
                Integer mapKey = new Integer(rs.getInt("SVCTYPE"));
                // A type's list is created on first use; putting it back on every row stores the
                // same list again.
                PageList perfData = (PageList)dataMap.get(mapKey);
                if (perfData == null)
                    perfData = new PageList();
                perfData.add(perf);
                dataMap.put(mapKey, perfData);
            }

            DBUtil.closeJDBCObjects(ctx, null, ps, rs);
            decrement(conn);
            
            psCount = conn.prepareStatement( sqlCount.toString() );
            
            i = 1;
            psCount.setString(i++, url);
            int svcId;
            it = services.iterator();
            while (it.hasNext()) {
                child = (AppdefResourceValue) it.next();
                svcId = child.getEntityId().getID();
                psCount.setInt(i++, svcId);
            }
            psCount.setLong(i++, begin);
            psCount.setLong(i++, end);
            timer.reset();
            rs = psCount.executeQuery();

            if (log.isDebugEnabled()) {
                log.debug("getSegmentedUrlPerformance(): " + timer);
                log.debug("SQL: " + sqlCount);
            }            
            if (rs.next()) {
                summaries.setTotalSize(rs.getInt(1));
            } else {
                summaries.setTotalSize(0);
            }
            
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } finally {
            DBUtil.closeStatement(ctx, ps);
            DBUtil.closeJDBCObjects(ctx, conn, psCount, rs);
        }

        return dataMap;
    }
    
    /**
     * Get the list of all RT enabled services that *did not* have data
     * within the given number of cycles before the given time.
     * 
     * @return Array of Integer objects that represent appdef ID's of
     *         services that had no data since current - cycles * 180000.
     * 
     * @ejb:interface-method
     */
    public Integer[] getIdsWithoutData( long current, int cycles )
    {
        Connection conn = null;
        PreparedStatement  stmt = null;
        ResultSet rs = null;
        try {
            conn = DBUtil.getConnByContext(getInitialContext(), DATASOURCE_NAME);

            // Boolean literal in the database's own form, inserted as text into the two flag
            // tests.
            String dbTrueValue = DBUtil.getBooleanValue(true, conn);

            // Selects services with either RT flag set and no stat that began after current -
            // cycles * 180000. With current 1000000 and cycles 2 the cutoff is 640000, so a stat
            // beginning exactly at 640000 does not count.
            StringBuffer sqlbuf = new StringBuffer(
                "SELECT ID FROM EAM_SERVICE svc WHERE NOT EXISTS " +
                "( SELECT svcreq.SERVICEID FROM EAM_SERVICE_REQUEST svcreq, " +
                "EAM_REQUEST_STAT rstat WHERE svc.ID = svcreq.SERVICEID AND " +
                "svcreq.ID = rstat.SVCREQ_ID AND " +
                "rstat.BEGINTIME > (CAST(? AS BIGINT) - ? * 180000)) " +
                "AND (svc.SERVICE_RT = ").append(dbTrueValue).append(" " +
                "OR svc.ENDUSER_RT = ").append(dbTrueValue).append(")");
          
            stmt = conn.prepareStatement(sqlbuf.toString());

            int i = 1;
            // current binds to the CAST placeholder and cycles to the multiplier.
            stmt.setLong(i++, current);
            stmt.setInt(i++, cycles);
            StopWatch timer = new StopWatch();
            
            rs = stmt.executeQuery();
            if (log.isDebugEnabled()) {
                log.debug("getIdsWithoutData(): " + timer);
                log.debug("SQL: " + sqlbuf);
            }            
            ArrayList validList = new ArrayList();
            int curr;

            while (rs.next()) {
                curr = rs.getInt(1);
                validList.add(new Integer(curr));
            }

            // A result with no rows gives an empty array rather than null.
            return (Integer[]) validList.toArray(new Integer[0]);
            
        } catch (SQLException e) {
            throw new SystemException("Error fetching RT performance " +
                                      "data: " + e, e); // bubble up
            
        } catch (NamingException e) {
            throw new SystemException("Cannot look up databae", e);
        } finally {
            DBUtil.closeJDBCObjects(ctx, conn, stmt, rs);
        }
    }

    /**
    * Method to determine if end user or service RT is enabled for a
    * service.
    *
    * @param service The service to check
    * @param eu Whether to check end user RT or service RT
    *
    * @ejb:interface-method
    */
    public boolean isRtEnabled(AuthzSubjectValue subject,
                               AppdefResourceValue service,
                               boolean eu)
        throws CreateException, FinderException, NamingException,
               AppdefEntityNotFoundException, PermissionException,
               AgentNotFoundException, PluginException
    {
        // Reads the flag from the given value without reloading, so it reflects the state when
        // that value was fetched; service must be a ServiceValue.
        ServiceValue svc = (ServiceValue)service;

        if( eu )
            return svc.getEndUserRt();
        else
            return svc.getServiceRt();
    }

    /**
    * Method to determine if end user RT is supported
    *
    * @param id The appdef entity id to check
    * @return true if end user RT is supported for the entity's type
    *
    * @ejb:interface-method
    */
    public boolean isEndUserSupported( AuthzSubjectValue subject, AppdefEntityID id )
        throws CreateException, FinderException,
               NamingException, PermissionException,
               PluginException, AppdefEntityNotFoundException
    {
        AppdefEntityValue aval;
        String productName;

        // The entity's type name is the key the plugin manager checks.
        aval = new AppdefEntityValue(id, subject);
        productName = aval.getTypeName();

        return rtManager.supportsEndUser( productName );
    }

    /**
    * Method to determine if RT is supported
    *
    * @param id The appdef entity id to check
    * @return true if any RT is supported for the entity's type
    *
    * @ejb:interface-method
    */
    public boolean isAnySupported( AuthzSubjectValue subject, AppdefEntityID id )
        throws CreateException, FinderException,
               NamingException, PermissionException,
               PluginException, AppdefEntityNotFoundException
    {
        AppdefEntityValue aval;
        String productName;

        aval = new AppdefEntityValue(id, subject);
        productName = aval.getTypeName();

        return rtManager.supportsAny( productName );
    }

    /**
    * Method to determine if RT is supported
    *
    * @param type The resource type to check
    * @return true if any RT is supported for the resource type
    *
    * @ejb:interface-method
    */
    public boolean isAnySupported( AuthzSubjectValue subject,
                                   AppdefResourceTypeValue type )
        throws CreateException, FinderException,
               NamingException, PermissionException,
               PluginException, AppdefEntityNotFoundException
    {
        // Uses the resource type's name directly, without loading any entity.
        return rtManager.supportsAny(type.getName());
    }

    private String getSortOrder(PageControl pc)
    {
        // Returns a leading ORDER BY clause for appending after GROUP BY. Any attribute other than
        // 24, 25 or 27 sorts by average; attribute 25 descending gives ORDER BY rstatMin DESC.
        String ascDesc = (pc.isAscending()) ? " ASC " : " DESC ";
        switch (pc.getSortattribute()) {
            case 24: // URL
                return " ORDER BY svcreq.URL" + ascDesc;
            case 25: // minimum response time
                return " ORDER BY rstatMin" + ascDesc;
            case 27: // maximum response time
                return " ORDER BY rstatMax" + ascDesc;
            default:
                return " ORDER BY rstatAvg" + ascDesc;
        }
    }

    /**
     * Creates the context on the first call and keeps it in ic; a NamingException becomes
     * SystemException. Each bean instance holds its own cached context.
     */
    protected InitialContext getInitialContext() {
        if (ic == null) {
            try {
                ic = new InitialContext();
            } catch (NamingException e) {
                throw new SystemException(e);
            }
        }
        return ic;
    }

    private void increment(Connection conn)
    {
    }

    private void decrement(Connection conn)
    {
    }
}
