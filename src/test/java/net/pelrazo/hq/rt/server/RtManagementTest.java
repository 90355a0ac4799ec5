package net.pelrazo.hq.rt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import net.pelrazo.hq.agent.stub.RtAgentStub;
import net.pelrazo.hq.appdef.shared.AgentNotFoundException;
import net.pelrazo.hq.appdef.shared.AppdefEntityID;
import net.pelrazo.hq.appdef.shared.AppdefEntityValue;
import net.pelrazo.hq.appdef.shared.AppdefResourceTypeValue;
import net.pelrazo.hq.appdef.shared.ServiceManagerUtil;
import net.pelrazo.hq.appdef.shared.ServiceValue;
import net.pelrazo.hq.authz.shared.AuthzSubjectManagerUtil;
import net.pelrazo.hq.authz.shared.AuthzSubjectValue;
import net.pelrazo.hq.product.PluginException;
import net.pelrazo.hq.product.PluginNotFoundException;
import net.pelrazo.hq.rt.server.mbean.RtScheduleVerificationService;
import net.pelrazo.hq.rt.shared.RequestStat;
import net.pelrazo.hq.rt.shared.RtManagerLocal;
import net.pelrazo.hq.rt.shared.RtManagerUtil;
import net.pelrazo.util.config.ConfigResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Turning RT collection on and off on the stand-in agent (J9), RT support questions (J10) and
 * rescheduling services without data (J8), in the embedded container.
 */
public class RtManagementTest {

    /**
     * Resource type name the agent reports at the start of each schedule entry.
     */
    static final String WEBAPP = "SilverStream Web Application";
    // 9001 and 9002 run on a server with a running agent, 9005 on one whose agent is down,
    // 9006 on one without agent. 9002 is of a type without an RT plugin.
    static final AppdefEntityID SVC = new AppdefEntityID(3, 9001);
    /**
     * A service on a server with a running agent, but of a type with no RT plugin.
     */
    static final AppdefEntityID EJB = new AppdefEntityID(3, 9002);
    /**
     * Static so that one container boot, one agent and one login serve every test in the class.
     */
    static InitialContext ctx;
    static RtManagerLocal rtMan;
    static AuthzSubjectValue subject;
    static RtAgentStub agent;

    @BeforeClass
    public static void boot() throws Exception {
        ctx = RtServer.boot();
        rtMan = RtManagerUtil.getLocalHome().create();
        subject = AuthzSubjectManagerUtil.getLocalHome().create().findOverlord();
        int port = freePort();
        agent = new RtAgentStub(port);
        agent.setDaemon(true);
        agent.start();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        update("MERGE INTO EAM_AGENT KEY(ID) VALUES (9001, ?, ?), (9002, ?, ?)",
               loopback, port, loopback, freePort());
        // Server 9003 has a NULL agent, so service 9006 on it raises AgentNotFoundException.
        update("MERGE INTO EAM_SERVER KEY(ID) VALUES (9001, 'ss1', 1, 9001), " +
               "(9002, 'ss2', 1, 9002), (9003, 'ss3', 1, NULL)");
        update("MERGE INTO EAM_CONFIG_RESPONSE KEY(APPDEF_TYPE, APPDEF_ID, CONFIG_TYPE) " +
               "VALUES (3, 9001, 'product', ?), (3, 9001, 'responsetime', ?), " +
               "(3, 9003, 'responsetime', ?), (3, 9004, 'responsetime', ?)",
               "url=http://shop\nlogDir=/p", "logDir=/a", "logDir=/b", "logDir=/c");
    }

    @Before
    public void reset() throws Exception {
        // The last two columns are the RT flags. Service 9004 has the first set and the second
        // not, so isRtEnabled answers true for false and false for true. Service 9003 has both
        // set, so the verification service schedules both its kinds.
        update("MERGE INTO EAM_SERVICE KEY(ID) VALUES (9001, 'shop', 1, 9001, FALSE, FALSE), " +
               "(9002, 'beans', 2, 9001, FALSE, FALSE), (9003, 'cart', 1, 9001, TRUE, TRUE), " +
               "(9004, 'busy', 1, 9001, TRUE, FALSE), (9005, 'down', 1, 9002, FALSE, FALSE), " +
               "(9006, 'lost', 1, 9003, FALSE, FALSE)");
        agent.getCommands().clear();
        agent.getSchedule().clear();
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        // getLocalPort still gives the bound port after close. The port is then free but not
        // reserved.
        return s.getLocalPort();
    }

    static void update(String sql, Object... params) throws Exception {
        // Looked up on each call; JDBC parameters count from 1, hence i + 1.
        DataSource ds = (DataSource) ctx.lookup("openejb:Resource/HypericDS");
        try (Connection conn = ds.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    static ServiceValue service(AppdefEntityID id) throws Exception {
        return ServiceManagerUtil.getLocalHome().create().getServiceById(subject, id.getId());
    }

    @Test
    public void enableUpdateAndDisable() throws Exception {
        ConfigResponse cfg = new ConfigResponse();
        cfg.setValue("logDir", "/x");
        // TRUE enables end-user collection and FALSE enables service collection. This gives the
        // first two commands, schedule 9001 enduser and schedule 9001 service.
        rtMan.enableRtPlugin(subject, SVC, cfg, Boolean.TRUE);
        rtMan.enableRtPlugin(subject, SVC, cfg, Boolean.FALSE);
        ServiceValue svc = service(SVC);
        assertTrue(svc.getEndUserRt() && svc.getServiceRt());
        assertEquals(WEBAPP + " {logDir=/x}", agent.getSchedule().get("9001 enduser"));

        rtMan.updateCollection(subject, SVC, null, false);
        assertEquals(WEBAPP + " {logDir=/a, url=http://shop}", agent.getSchedule().get("9001 service"));

        // Given the service value, both kinds are unscheduled, but the flags stay set, as the next
        // line asserts.
        rtMan.disableRtPlugin(subject, svc);
        assertTrue(agent.getSchedule().isEmpty());
        assertTrue(service(SVC).getEndUserRt() && service(SVC).getServiceRt());

        rtMan.enableRtPlugin(subject, SVC, cfg, Boolean.TRUE);
        // Given TRUE, only end-user collection is unscheduled and its flag cleared; service
        // collection keeps its flag.
        rtMan.disableRtPlugin(subject, SVC, Boolean.TRUE);
        assertFalse(service(SVC).getEndUserRt());
        assertTrue(service(SVC).getServiceRt());
        assertEquals("[schedule 9001 enduser, schedule 9001 service, reschedule 9001 service, " +
                     "unschedule 9001 enduser, unschedule 9001 service, schedule 9001 enduser, " +
                     "unschedule 9001 enduser]", agent.getCommands().toString());
    }

    @Test
    public void agentDown() throws Exception {
        try {
            // Service 9005 sits on server 9002, whose agent port has no listener.
            rtMan.enableRtPlugin(subject, new AppdefEntityID(3, 9005), new ConfigResponse(), Boolean.TRUE);
            fail();
        } catch (PluginException e) {
            assertEquals("Could not connect to agent", e.getMessage());
        }
    }

    @Test(expected = AgentNotFoundException.class)
    public void noAgent() throws Exception {
        rtMan.enableRtPlugin(subject, new AppdefEntityID(3, 9006), new ConfigResponse(), Boolean.TRUE);
    }

    @Test
    public void rtSupport() throws Exception {
        assertEquals("[logDir, logMask, interval]", rtMan.getConfigSchema(subject,
            new AppdefEntityValue(SVC, subject), new ConfigResponse()).getOptions().toString());
        ServiceValue cart = service(new AppdefEntityID(3, 9004));
        assertTrue(rtMan.isRtEnabled(subject, cart, false));
        assertFalse(rtMan.isRtEnabled(subject, cart, true));
        assertTrue(rtMan.isEndUserSupported(subject, SVC));
        assertTrue(rtMan.isAnySupported(subject, SVC));
        // Support is also asked by resource type, taken from the service value.
        assertTrue(rtMan.isAnySupported(subject, cart.getAppdefResourceTypeValue()));
        assertFalse(rtMan.isEndUserSupported(subject, EJB));
        assertFalse(rtMan.isAnySupported(subject, EJB));
        assertFalse(rtMan.isAnySupported(subject, new AppdefResourceTypeValue("SilverStream EJB")));
        // Same id number as SVC, but the first number is 2 rather than 3, so no RT support is
        // found.
        assertFalse(rtMan.isAnySupported(subject, new AppdefEntityID(2, 9001)));
    }

    @Test(expected = PluginNotFoundException.class)
    public void noSchemaWithoutRtPlugin() throws Exception {
        // Service 9002's type has no RT plugin, so asking for its schema raises
        // PluginNotFoundException rather than returning an empty one.
        rtMan.getConfigSchema(subject, new AppdefEntityValue(EJB, subject), new ConfigResponse());
    }

    @Test
    public void hitReschedulesServicesWithoutData() throws Exception {
        long now = System.currentTimeMillis();
        RequestStat stat = new RequestStat(new Integer(9004));
        stat.setUrl("/busy");
        stat.setIp(InetAddress.getLoopbackAddress().getHostAddress());
        stat.setCount(1);
        stat.setBegin(now - 1000);
        stat.setEnd(now);
        stat.setSvcType(1);
        // Data for 9004 within the last second marks it as reporting, so the verification pass
        // below leaves it alone.
        rtMan.addData(Arrays.asList(stat));
        // 9005's agent is down: its failure is logged and the other services go on.
        update("UPDATE EAM_SERVICE SET ENDUSER_RT = TRUE WHERE ID = 9005");
        final List logged = new ArrayList();
        Handler handler = new Handler() {
                public void publish(LogRecord r) {
                    // Keeps the message with its exception's text, so the expected line below can
                    // be matched whole.
                    logged.add(r.getMessage() + ": " + r.getThrown().getMessage());
                }
                public void flush() {}
                public void close() {}
            };
        Logger logger = Logger.getLogger(RtScheduleVerificationService.class.getName());
        logger.addHandler(handler);

        new RtScheduleVerificationService().hit(new Date(now));
        // Removed at once, so the handler does not collect records from later tests.
        logger.removeHandler(handler);
        assertTrue(logged.toString(), logged.contains(
            "Unable to reschedule RT for service 9005: Could not connect to agent"));
        List mine = new ArrayList();
        for (Iterator i = agent.getCommands().iterator(); i.hasNext();) {
            String c = (String) i.next();
            // The spaces keep longer ids from matching. Services 9001 and 9005 are left out
            // because their commands are not under test here.
            if (c.contains(" 9003 ") || c.contains(" 9004 "))
                mine.add(c);
        }
        // Service 9003 sent no data, so both its kinds are unscheduled and then scheduled again;
        // 9004 gets no commands at all.
        assertEquals("[unschedule 9003 enduser, unschedule 9003 service, schedule 9003 enduser, " +
                     "schedule 9003 service]", mine.toString());
        assertEquals(WEBAPP + " {logDir=/b}", agent.getSchedule().get("9003 service"));
    }
}
