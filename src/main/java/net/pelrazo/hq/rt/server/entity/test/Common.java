/*
 * Static helpers for tests that need service-request and request-stat entities. They look up the
 * user transaction, create a service request for a URL under the shared SERVICE_ID, build unsaved
 * RequestStat values, and create a stat entity linked to a newly created service request. Cleanup
 * goes through the stat's owning service request.
 */
package net.pelrazo.hq.rt.server.entity.test;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import net.pelrazo.hq.rt.shared.RequestStat;
import net.pelrazo.hq.rt.shared.RtRequestStatLocal;
import net.pelrazo.hq.rt.shared.RtRequestStatLocalHome;
import net.pelrazo.hq.rt.shared.RtRequestStatUtil;
import net.pelrazo.hq.rt.shared.RtSvcReqLocal;
import net.pelrazo.hq.rt.shared.RtSvcReqLocalHome;
import net.pelrazo.hq.rt.shared.RtSvcReqPK;
import net.pelrazo.hq.rt.shared.RtSvcReqUtil;

public class Common {

    protected Common() {}

    /**
     * Every helper uses this id, so all test records share one service id; it is a mutable static,
     * so changing it affects later calls.
     */
    public static Integer SERVICE_ID = new Integer(1);
    public static UserTransaction getTransaction()
        throws Exception {
        InitialContext ctx = new InitialContext();
        return (UserTransaction) ctx.lookup("UserTransaction");
    }

    public static RtSvcReqLocal getTestRtSvcReq(String url)
        throws Exception {
        RtSvcReqLocalHome rsrLHome = RtSvcReqUtil.getLocalHome();
        return rsrLHome.create(url, SERVICE_ID);
    }

    public static RequestStat getTestRequestStat(String url) {
        RequestStat rs = new RequestStat(SERVICE_ID);
        // Begin and end come from two separate clock reads, so end equals begin or is slightly
        // later.
        rs.setBegin(new java.util.Date().getTime());
        rs.setEnd(new java.util.Date().getTime());
        rs.setUrl(url);
        return rs;
    }

    public static RequestStat getTestRequestStat(String url,
                                                 long begin,
                                                 long end) {
        RequestStat rs = new RequestStat(SERVICE_ID);
        rs.setBegin(begin);
        rs.setEnd(end);
        rs.setUrl(url);
        return rs;
    }

    public static RtRequestStatLocal getTestRtRequestStat(String url)
        throws Exception {
        RtSvcReqLocal rL = getTestRtSvcReq(url);
        RtRequestStatLocalHome rstatL = RtRequestStatUtil.getLocalHome();

        // The stat is created against the key of the service request made just above, so each call
        // also creates a new service request.
        return rstatL.create(getTestRequestStat(url),
                             (RtSvcReqPK) rL.getPrimaryKey());
    }

    public static void deleteRequestStat(RtRequestStatLocal rstat)
        throws Exception {
        RtSvcReqLocal svcL = rstat.getRtSvcReq();
        // Removes the owning service request rather than the stat itself.
        svcL.remove();

    }
}
