/*
 * Seeds one fixed data set before any test runs, then checks the RT manager's read queries against
 * it, each result flattened to a string so one assertEquals covers many figures. data() writes the
 * servers and services with plain SQL, clears all request info and stores eight stats through
 * addData. The tests then query per entity, per one-second bucket, and per url, server or service,
 * and ask for ids without recent data. stat, value, svc and pc build the inputs, while seg and
 * rows read the value of one service type slot out of each PerformanceSummary. rtMan and subject
 * are static and filled only by data(), so every test depends on it having run.
 */
package net.pelrazo.hq.rt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.AppdefEntityValue;
import net.pelrazo.hq.appdef.shared.AppdefResourceValue;
import net.pelrazo.hq.authz.shared.AuthzSubjectManagerUtil;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.rt.shared.PerformanceSummary;
import net.pelrazo.hq.rt.shared.RequestStat;
import net.pelrazo.hq.rt.shared.RtManagerLocal;
import net.pelrazo.hq.rt.shared.RtManagerUtil;
import net.pelrazo.hq.rt.shared.RtSvcReqValue;
import net.pelrazo.hq.rt.shared.Segment;
import net.pelrazo.hq.rt.shared.SegmentInfo;
import net.pelrazo.util.pager.PageControl;
import net.pelrazo.util.pager.PageList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RT queries (J6, J7, J8) on shared data: services 101 and 102 on server 11, 103 and 104 on
 * server 12; stats in 1000 ms segments from T on.
 */
public class RtQueryTest {

    /**
     * END is T + 8000, so the range covers the eight 1000 ms buckets that stats with seg 0 to 7
     * fall into; the bucket queries below return one summary for each.
     */
    static final long T = 1766000000000L, END = T + 8000;
    /**
     * Both are set once in data(); subject is the overlord and is passed to the queries that take
     * a subject.
     */
    static RtManagerLocal rtMan;
    static AuthzSubjectValue subject;

    /**
     * RtStoreTest.stat fixes max at 3 × min and total at 2 × min × count, so type, max and total
     * are set again here to free values. The stat spans T + seg × 1000 to 1000 ms later: seg 3
     * gives T + 3000 to T + 4000, the fourth bucket.
     */
    static RequestStat stat(int svc, String url, int type, double min, double max, double total,
                            int count, int seg) {
        RequestStat rs = RtStoreTest.stat(svc, url, min, count, T + seg * 1000,
                                          T + seg * 1000 + 1000, new int[0]);
        rs.setSvcType(type);
        rs.setMax(max);
        rs.setTotal(total);
        return rs;
    }

    @BeforeClass
    public static void data() throws Exception {
        InitialContext ctx = RtServer.boot();
        rtMan = RtManagerUtil.getLocalHome().create();
        subject = AuthzSubjectManagerUtil.getLocalHome().create().findOverlord();
        // The appdef rows go straight through the container's data source so that the servers and
        // services the stats name exist; s11, svc101 and the other names are what the assertions
        // read back through getName.
        DataSource ds = (DataSource) ctx.lookup("openejb:Resource/HypericDS");
        try (Connection conn = ds.getConnection()) {
            // MERGE with KEY(ID) inserts or updates by ID, so running the setup again on the same
            // database does not fail on duplicate keys. The fourth value of each service is its
            // server, 11 or 12.
            conn.createStatement().execute(
                "MERGE INTO EAM_SERVER KEY(ID) VALUES (11, 's11', 1, NULL), (12, 's12', 1, NULL);" +
                "MERGE INTO EAM_SERVICE KEY(ID) VALUES (101, 'svc101', 1, 11, TRUE, FALSE), " +
                "(102, 'svc102', 1, 11, FALSE, FALSE), (103, 'svc103', 1, 12, FALSE, TRUE), " +
                "(104, 'svc104', 1, 12, TRUE, FALSE)");
        }
        // Both bounds -1 leave the range open at each end, so all request info goes and every
        // count asserted below comes from these eight stats alone.
        rtMan.deleteRequestInfo(-1, -1);
        // a1 carries the only error status in the data, a single 404.
        RequestStat a1 = stat(101, "/a", 1, 10, 30, 100, 5, 0);
        a1.getStatus().put(new Integer(404), new Integer(1));
        // The "/c" stat has a NaN min, which addData stores as -1 (see RtStoreTest); no query
        // result below contains "/c".
        rtMan.addData(Arrays.asList(a1, stat(101, "/a", 2, 20, 40, 90, 3, 0),
                                    stat(101, "/b", 2, 5, 50, 200, 8, 1),
                                    stat(102, "/a", 3, 40, 60, 150, 3, 2),
                                    stat(102, "/c", 2, Double.NaN, 0, 0, 2, 1),
                                    stat(103, "/d", 2, 1, 9, 20, 4, 5),
                                    stat(104, "/e", 2, 30, 30, 60, 2, 0),
                                    stat(101, "/a", 1, 8, 25, 60, 4, 3)));
    }

    /**
     * Resolves the resource as subject; the tests use type 2 for servers and type 3 for services.
     */
    static AppdefResourceValue value(int type, int id) throws Exception {
        return new AppdefEntityValue(new AppdefEntityID(type, id), subject).getResourceValue();
    }

    /**
     * Type 3 is the type value() is given for services, so svc(101) names svc101.
     */
    static AppdefEntityID svc(int id) {
        return new AppdefEntityID(3, id);
    }

    /** The value of the segment a summary row holds (one per service type slot). */
    static double seg(SegmentInfo info, int type) {
        // The slot of type t is index t − 1; a segment list shorter than that makes List.get throw
        // IndexOutOfBoundsException.
        return ((Segment) info.getSegments().get(type - 1)).getValue();
    }

    /** Each summary as "name low/avg/peak urls/requests" for the given service type. */
    static String rows(List summaries, int type) {
        List out = new ArrayList();
        for (Iterator i = summaries.iterator(); i.hasNext();) {
            PerformanceSummary p = (PerformanceSummary) i.next();
            // The average is rounded to two places by Math.round(x × 100) / 100.0, e.g. 290 / 11 =
            // 26.3636… becomes 26.36. Math.round of NaN is 0, so an empty average prints as 0.0,
            // while low and peak print unrounded.
            out.add(p.getMe().getName() + " " + seg(p.getLow(), type) + "/" +
                    Math.round(seg(p.getAvg(), type) * 100) / 100.0 + "/" + seg(p.getPeak(), type) +
                    " " + p.getUrlCount() + "/" + p.getRequestCount());
        }
        return out.toString();
    }

    /**
     * Page is zero-based and size -1 returns every row, as the paging assertions show.
     */
    static PageControl pc(int page, int size, boolean asc, int sort) {
        return new PageControl(page, size, asc, sort);
    }

    @Test
    public void entityReads() throws Exception {
        List urls = new ArrayList();
        for (Iterator i = rtMan.getUrlsForID(svc(101)).iterator(); i.hasNext();)
            urls.add(((RtSvcReqValue) i.next()).getUrl());
        // Natural string order, so the assertion does not depend on the order getUrlsForID
        // returns.
        urls.sort(null);
        assertEquals("[/a, /b]", urls.toString());

        // The two type 1 rows of "/a" merge into one; the -1 row of service 102 is left out.
        PageList data = rtMan.getUrlDataForID(svc(101), T, END, 1);
        // Worked example: the rows 10/30/100/5 and 8/25/60/4 give min 8, max 30, total 160 and
        // count 9, and keep a1's {404=1}.
        RequestStat merged = (RequestStat) data.get(0);
        assertEquals("1 8.0 30.0 160.0 9 {404=1}", data.size() + " " + merged.getMin() + " " +
                     merged.getMax() + " " + merged.getTotal() + " " + merged.getCount() + " " +
                     merged.getStatus());
        // Service 101 has two type 2 urls, "/a" with 3 requests and "/b" with 8.
        assertEquals(2, rtMan.getUrlDataForID(svc(101), T, END, 2).size());
        assertEquals(0, rtMan.getUrlDataForID(svc(102), T, END, 2).size());

        // The four stats of 101 are two type 1 rows of "/a", one type 2 row of "/a" and one row of
        // "/b".
        assertEquals(4, rtMan.getDetailsForID(svc(101)).size());
        PageList details = rtMan.getDetailsForID(svc(101), "/a");
        int errors = 0;
        // Only a1 has a status entry, so the sum over the three "/a" rows is 1.
        for (Iterator i = details.iterator(); i.hasNext();)
            errors += ((RequestStat) i.next()).getStatus().size();
        assertEquals("3 1", details.size() + " " + errors);
        // T to T + 2000 catches the three stats in buckets 0 and 1; the "/a" stat at T + 3000
        // falls outside.
        assertEquals(3, rtMan.getDetailsByTime(svc(101), T, T + 2000).size());
    }

    @Test
    public void eightSegmentsWithNaNForEmptyBuckets() throws Exception {
        AppdefEntityID[] ids = { svc(101), svc(102), svc(103) };
        // With a null parent, the value read from slot 1 combines all service types as total over
        // count. Bucket 0 is (100 + 90) / (5 + 3) = 23.75, and bucket 1 is "/b" alone (200 / 8 =
        // 25) without the -1 row of "/c". Buckets 4, 6 and 7 are empty and give NaN, and svc104's
        // bucket 0 stat is not counted because its id is not passed.
        PageList app = rtMan.getSegmentedUrlData(null, ids, T, END, 1000, pc(0, -1, true, 0));
        List avgs = new ArrayList();
        for (int i = 0; i < app.size(); i++)
            avgs.add(new Double(seg(((PerformanceSummary) app.get(i)).getAvg(), 1)));
        assertEquals("[23.75, 25.0, 50.0, 15.0, NaN, 5.0, NaN, NaN]", avgs.toString());

        // Only service types 2 and 3, each in its own slot. Bucket 0 has a row of 101 and of 104.
        List children = Arrays.asList(value(3, 101), value(3, 102), value(3, 103), value(3, 104));
        // Bucket 0 works out as (90 + 60) / (3 + 2) = 30 in slot 2. In these results the list is
        // as long as the highest type with data (3 in bucket 2), and a bucket without type 2 or 3
        // data, such as bucket 3 with its single type 1 row, holds one NaN segment.
        PageList svcs = rtMan.getAggPerformanceByService(subject, children, T, END, 1000,
                                                        pc(0, -1, true, 0));
        avgs.clear();
        for (int i = 0; i < svcs.size(); i++) {
            List segs = ((PerformanceSummary) svcs.get(i)).getAvg().getSegments();
            avgs.add(segs.size() + "=" + ((Segment) segs.get(segs.size() - 1)).getValue());
        }
        assertEquals("[2=30.0, 2=25.0, 3=50.0, 1=NaN, 1=NaN, 2=5.0, 1=NaN, 1=NaN]", avgs.toString());
    }

    @Test
    public void urlSummariesArePagedAndSorted() throws Exception {
        List services = Arrays.asList(value(3, 101), value(3, 102), value(3, 103));
        AppdefResourceValue parent = value(2, 11);
        // Sort key 24 in ascending order yields "/a", "/b", "/d" and in descending order "/d",
        // "/b", so index 0 is "/a".
        PageList all = rtMan.getSegmentedUrlData(parent, services, T, END, pc(0, -1, true, 24));
        // "/a" merges its rows of both services: types 1, 2 and 3 in their slots.
        PerformanceSummary a = (PerformanceSummary) all.get(0);
        // Type 1 comes from the two "/a" rows of 101 (low 8, peak 30), type 2 from its single row
        // (20, 40) and type 3 from svc102 (40, 60); the parent is server 11, which owns both
        // services.
        assertEquals("/a 8.0 20.0 40.0 30.0 40.0 60.0 s11", a.getMe().getName() + " " +
                     seg(a.getLow(), 1) + " " + seg(a.getLow(), 2) + " " + seg(a.getLow(), 3) + " " +
                     seg(a.getPeak(), 1) + " " + seg(a.getPeak(), 2) + " " + seg(a.getPeak(), 3) +
                     " " + a.getParent().getName());
        assertEquals("[/b 5.0/25.0/50.0 1/8, /d 1.0/5.0/9.0 1/4]", rows(all.subList(1, 3), 2));
        // Page 0 of size 1 holds only the first row; page 1 of size 1 below holds the second.
        PageList first = rtMan.getSegmentedUrlData(parent, services, T, END, pc(0, 1, true, 24));
        assertEquals("1 /a", first.size() + " " + ((PerformanceSummary) first.get(0)).getMe().getName());
        assertEquals("[/b 5.0/25.0/50.0 1/8]",
                     rows(rtMan.getSegmentedUrlData(parent, services, T, END, pc(1, 1, true, 24)), 2));
        assertEquals("[/d 1.0/5.0/9.0 1/4, /b 5.0/25.0/50.0 1/8]",
                     rows(rtMan.getSegmentedUrlData(parent, services, T, END, pc(0, 2, false, 24)), 2));
        // By minimum: "/a"'s lowest row is its type 1 row (8.0), after "/d" and "/b".
        assertEquals("[/d 1.0/5.0/9.0 1/4, /b 5.0/25.0/50.0 1/8, /a 20.0/30.0/40.0 1/9]",
                     rows(rtMan.getSegmentedUrlData(parent, services, T, END, pc(0, -1, true, 25)), 2));
    }

    @Test
    public void aggregatesByServerServiceAndUrl() throws Exception {
        List servers = Arrays.asList(value(2, 11), value(2, 12));
        PageList byServer = rtMan.getAggPerformanceByServer(subject, null, servers, T, END,
                                                            pc(0, -1, true, 25));
        // For server 12 in slot 2, "/d" and "/e" give (20 + 60) / (4 + 2) = 13.33; server 11 gives
        // (90 + 200) / (3 + 8) = 26.36. The total of 3 includes a second row for server 11,
        // reached as page 1 of size 2 and read in slot 3.
        assertEquals("[s12 1.0/13.33/30.0 2/6, s11 5.0/26.36/50.0 2/11] 3",
                     rows(byServer.subList(0, 2), 2) + " " + byServer.getTotalSize());
        assertEquals("[s11 40.0/50.0/60.0 1/3]", rows(rtMan.getAggPerformanceByServer(
            subject, null, servers, T, END, pc(1, 2, true, 25)), 3));

        List children = Arrays.asList(value(3, 101), value(3, 102), value(3, 103));
        // Sort key 27 in descending order puts svc102 first; only the three services passed are
        // counted, so the total is 3.
        PageList bySvc = rtMan.getAggPerformanceByService(subject, children, T, END,
                                                         pc(0, -1, false, 27));
        assertEquals("[svc102 40.0/50.0/60.0 1/3] 3",
                     rows(bySvc.subList(0, 1), 3) + " " + bySvc.getTotalSize());
        assertEquals("[svc101 5.0/26.36/50.0 2/11, svc103 1.0/5.0/9.0 1/4]",
                     rows(bySvc.subList(1, 3), 2));
        assertEquals("s11", ((PerformanceSummary) bySvc.get(1)).getParent().getName());

        // Per url of svc101 in slot 2, "/b" gives 200 / 8 = 25 and "/a" its single type 2 row, 90
        // / 3 = 30.
        PageList byUrl = rtMan.getServicesPerformance(subject, value(3, 101), T, END,
                                                      pc(0, -1, true, 0));
        assertEquals("[/b 5.0/25.0/50.0 1/8, /a 20.0/30.0/40.0 1/3] 2",
                     rows(byUrl, 2) + " " + byUrl.getTotalSize());

        Map perf = rtMan.getSegmentedUrlPerformance(subject, value(2, 11), "/a", T, END,
                                                    pc(0, -1, true, 0));
        // The TreeSet sorts the keys so the string does not depend on the map's order; there is
        // one key per service type that "/a" has on server 11.
        assertEquals("[1, 2, 3]", new ArrayList(new java.util.TreeSet(perf.keySet())).toString());
        PerformanceSummary t1 = (PerformanceSummary) ((List) perf.get(new Integer(1))).get(0);
        // Type 1 of "/a" gives (100 + 60) / (5 + 4) = 17.78, low 8 and peak 30; the parent is
        // svc101, which holds those rows.
        assertEquals("[/a 8.0/17.78/30.0 1/9] svc101", rows(Arrays.asList(t1), 1) + " " +
                     t1.getParent().getName());
        assertEquals("[/a 40.0/50.0/60.0 1/3]", rows((List) perf.get(new Integer(3)), 3));
    }

    @Test
    public void idsWithoutDataSinceCycles() throws Exception {
        // Service 103's last stat begins at T + 5000; a cutoff there is not "after" it.
        List ids = Arrays.asList(rtMan.getIdsWithoutData(T + 5000 + 180000, 1));
        assertTrue(ids.containsAll(Arrays.asList(new Integer[] { 101, 103, 104 })));
        assertTrue(!ids.contains(new Integer(102)));
        // The time is chosen so that 2 × 180000 back from it lands on T + 4000, between 101's last
        // stat (T + 3000) and 103's (T + 5000).
        ids = Arrays.asList(rtMan.getIdsWithoutData(T + 4000 + 2 * 180000, 2));
        assertTrue(ids.contains(new Integer(101)) && !ids.contains(new Integer(103)));
    }
}
