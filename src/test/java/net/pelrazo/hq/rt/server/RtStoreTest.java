/*
 * Checks how RT data is stored and removed in the embedded container's database. boot() starts the
 * container once, and clean() deletes all request info before each test, so every test begins with
 * empty tables. The tests store stats through the MonitorRT JMS queue and through addData, delete
 * them by time range, and create, read and delete the entity beans inside UserTransactions.
 * Results are read back with plain SQL through query(), which turns a result set into one
 * comparable string; stat() is also used by RtQueryTest to build its data.
 */
package net.pelrazo.hq.rt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import net.pelrazo.hq.rt.server.entity.test.Common;
import net.pelrazo.hq.rt.shared.RequestStat;
import net.pelrazo.hq.rt.shared.RtErrorCodeUtil;
import net.pelrazo.hq.rt.shared.RtManagerLocal;
import net.pelrazo.hq.rt.shared.RtManagerUtil;
import net.pelrazo.hq.rt.shared.RtRequestStatLocal;
import net.pelrazo.hq.rt.shared.RtRequestStatPK;
import net.pelrazo.hq.rt.shared.RtRequestStatValue;
import net.pelrazo.hq.rt.shared.RtStatErrorsUtil;
import net.pelrazo.hq.rt.shared.RtStatErrorsValue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Storing and deleting RT data (J4, J5) and the entity life cycle (J11), in the embedded container.
 */
public class RtStoreTest {

    /**
     * Kept for the data source lookup in query() and the JMS lookup in the message test.
     */
    static InitialContext ctx;
    static RtManagerLocal rtMan;
    /**
     * One row with the counts of service requests, stats and error rows, so query(COUNTS) reads as
     * "[requests,stats,errors]".
     */
    static final String COUNTS = "SELECT (SELECT COUNT(*) FROM EAM_SERVICE_REQUEST), " +
        "(SELECT COUNT(*) FROM EAM_REQUEST_STAT), (SELECT COUNT(*) FROM EAM_STAT_ERRORS)";

    @BeforeClass
    public static void boot() throws Exception {
        ctx = RtServer.boot();
        rtMan = RtManagerUtil.getLocalHome().create();
    }

    @Before
    public void clean() {
        // -1 for both bounds leaves the range open at each end, so every stat is removed.
        rtMan.deleteRequestInfo(-1, -1);
    }

    /**
     * max is 3 × min and total is 2 × min × count, so min 5 with count 4 gives max 15 and total
     * 40. errors holds code and count pairs: { 404, 2, 999, 7 } maps 404 to 2 and 999 to 7. An
     * array of odd length throws ArrayIndexOutOfBoundsException at its last code.
     */
    static RequestStat stat(int svc, String url, double min, int count, long begin, long end,
                            int[] errors) {
        RequestStat rs = new RequestStat(new Integer(svc));
        rs.setUrl(url);
        rs.setIp("127.0.0.1/agent");
        rs.setMin(min);
        rs.setMax(min * 3);
        rs.setTotal(min * 2 * count);
        rs.setCount(count);
        rs.setBegin(begin);
        rs.setEnd(end);
        rs.setSvcType(1);
        for (int i = 0; i < errors.length; i += 2)
            rs.getStatus().put(new Integer(errors[i]), new Integer(errors[i + 1]));
        return rs;
    }

    /**
     * The columns of a row are joined with ",", and the rows with ", " inside brackets: two rows
     * read "[a,b, c,d]", and no rows give "[]".
     */
    static String query(String sql) throws Exception {
        DataSource ds = (DataSource) ctx.lookup("openejb:Resource/HypericDS");
        try (Connection conn = ds.getConnection();
             ResultSet rs = conn.createStatement().executeQuery(sql)) {
            List rows = new ArrayList();
            while (rs.next()) {
                List row = new ArrayList();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getString(i));
                rows.add(String.join(",", row));
            }
            return rows.toString();
        }
    }

    @Test
    public void messageToMonitorRTIsStored() throws Exception {
        ConnectionFactory cf =
            (ConnectionFactory) ctx.lookup("openejb:Resource/MonitorRTConnectionFactory");
        try (javax.jms.Connection conn = cf.createConnection()) {
            // The session is not transacted, so send delivers the message without a commit.
            Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            ArrayList list = new ArrayList(Arrays.asList(
                stat(101, "/a", 5, 4, 1000, 2000, new int[] { 404, 2, 999, 7 }),
                stat(102, "/a", 8, 1, 1000, 2000, new int[0])));
            // The whole list goes as one ObjectMessage, which needs a serializable object;
            // ArrayList is serializable.
            session.createProducer(session.createQueue("MonitorRT"))
                .send(session.createObjectMessage(list));
        }
        String stats = "[]";
        // The queue's consumer stores the stats asynchronously, so the test polls every 100 ms for
        // up to 100 tries, about 10 s, until the row of service 102, the list's second stat,
        // appears.
        for (int i = 0; i < 100 && !stats.contains("102"); i++) {
            Thread.sleep(100);
            stats = query("SELECT r.SERVICEID, s.IPADDR, s.MIN, s.MAX, s.TOTAL, s.COUNT FROM " +
                          "EAM_REQUEST_STAT s, EAM_SERVICE_REQUEST r WHERE r.ID = s.SVCREQ_ID " +
                          "ORDER BY r.SERVICEID");
        }
        // Service 101 reads min 5, max 15, total 40, count 4; service 102 reads 8, 24, 16 and 1.
        assertEquals("[101,127.0.0.1,5.0,15.0,40.0,4, 102,127.0.0.1,8.0,24.0,16.0,1]", stats);
        // Only the known code 404 is counted; 999 has no row in EAM_ERROR_CODE.
        assertEquals("[404,2]", query("SELECT c.CODE, e.COUNT FROM EAM_STAT_ERRORS e, " +
                                      "EAM_ERROR_CODE c WHERE c.ID = e.ERROR_ID"));
    }

    @Test
    public void addDataReusesServiceRequestAndStoresNaNAsMinusOne() throws Exception {
        rtMan.addData(Arrays.asList(stat(101, "/a", 5, 4, 1000, 2000, new int[0])));
        // Same service and url, so the one service request row is reused. A NaN min makes stat()
        // compute NaN for max and total too, and all three come back as -1.
        rtMan.addData(Arrays.asList(stat(101, "/a", Double.NaN, 3, 2000, 3000, new int[0])));
        assertEquals("[1]", query("SELECT COUNT(*) FROM EAM_SERVICE_REQUEST"));
        assertEquals("[5.0,15.0,40.0,4, -1.0,-1.0,-1.0,3]",
                     query("SELECT MIN, MAX, TOTAL, COUNT FROM EAM_REQUEST_STAT ORDER BY BEGINTIME"));
    }

    @Test
    public void deleteRequestInfoHonoursOpenEnds() throws Exception {
        // Each stat has one 500 error, so every stat gets an error row.
        rtMan.addData(Arrays.asList(stat(101, "/a", 5, 1, 1000, 2000, new int[] { 500, 1 }),
                                    stat(101, "/a", 5, 1, 3000, 4000, new int[] { 500, 1 }),
                                    stat(101, "/b", 5, 1, 5000, 6000, new int[] { 500, 1 })));
        // From 2500 on: the last two stats go, and with them "/b", which has none left.
        assertEquals(1, rtMan.deleteRequestInfo(2500, -1));
        // What remains is the "/a" request, its stat from 1000 to 2000 and that stat's error.
        assertEquals("[1,1,1]", query(COUNTS));
        // The returned counts match the service requests removed: "/b" above, none here and "/a"
        // below. A bound of 1999 leaves the stat that ends at 2000; a bound of 2000 removes it,
        // and with it "/a", which then has no stats.
        assertEquals(0, rtMan.deleteRequestInfo(-1, 1999));
        assertEquals(1, rtMan.deleteRequestInfo(-1, 2000));
        assertEquals("[0,0,0]", query(COUNTS));
    }

    @Test
    public void entityLifeCycleThroughCommon() throws Exception {
        // The entity beans are used inside the UserTransaction that Common gives.
        UserTransaction ut = Common.getTransaction();
        ut.begin();
        // Creates a stat for "/life" under Common.SERVICE_ID; its min reads back as -1.
        RtRequestStatLocal stat = Common.getTestRtRequestStat("/life");
        // Creates an error row with code 404 and count 3 for that stat's key; its description,
        // "Not Found", comes from the matching error code row.
        RtStatErrorsValue err = RtStatErrorsUtil.getLocalHome()
            .create(new Integer(404), new Integer(3), (RtRequestStatPK) stat.getPrimaryKey())
            .getRtStatErrorsValue();
        RtRequestStatValue value = stat.getRtRequestStatValue();
        assertEquals("/life", value.getRtSvcReq().getUrl());
        assertEquals(Common.SERVICE_ID, value.getRtSvcReq().getSvcID());
        assertEquals(new Double(-1), value.getMin());
        assertEquals(new Integer(3), err.getErrorCount());
        assertEquals("Not Found", err.getRtErrorCode().getDesc());
        assertEquals(value.getId(), err.getRtRequestStat().getId());
        assertEquals(new Integer(404), RtErrorCodeUtil.getLocalHome()
                     .findByErrorCode(new Integer(404)).getRtErrorCodeValue().getCode());
        // Committed before query() reads the row on its own separate connection.
        ut.commit();
        assertTrue(query("SELECT ID FROM EAM_REQUEST_STAT").contains(value.getId().toString()));

        ut.begin();
        // Deleting the stat in its own transaction also removes its error row and its service
        // request, as the counts after the commit show.
        Common.deleteRequestStat(stat);
        ut.commit();
        assertEquals("[0,0,0]", query(COUNTS));
    }
}
