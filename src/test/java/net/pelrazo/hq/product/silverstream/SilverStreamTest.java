/*
 * Checks the SilverStream server wrapper and its control plugin against a stub server. Each test
 * writes its own server.properties in a temporary folder on a free loopback port, then links
 * bin/SilverServer to the stub script. The stub is either started in a thread or launched by the
 * plugin's start action. The tests check the services listed from the databases and EJBs in that
 * file, and the start, stop and restart results with their messages. They also check the stats
 * cache and its 30-second window. An @After hook kills every child process, so a server started
 * through the plugin does not outlive its test.
 */
package net.pelrazo.hq.product.silverstream;

import static org.junit.Assert.*;

import com.sssw.rts.server.SilverServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import net.pelrazo.hq.product.PluginException;
import net.pelrazo.hq.product.ServerControlPlugin;
import net.pelrazo.util.config.ConfigResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test makes its own install folder and port, so the static caches of SilverStreamServer
 * keep nothing between tests. The login of the last new server instance holds for all.
 */
public class SilverStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File   dir;
    private String port;

    /**
     * An install folder on a free port; its bin/SilverServer links to the shipped script.
     */
    private void install() throws Exception {
        this.dir = tmp.newFolder();
        // Binding to port 0 makes the system pick a free port. The socket is closed at once, so
        // the port is only likely to be free when the stub binds it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            this.port = "" + s.getLocalPort();
        }
        try (FileWriter w = new FileWriter(new File(dir, "server.properties"))) {
            // Two databases with three EJBs in all: the listing in listsDatabasesAndEJBs is built
            // from exactly these entries, in this order.
            w.write("port=" + port + "\nusername=admin\npassword=secret\n"
                    + "databases=Sales,Staff\nSales.ejbs=Order,Customer\nStaff.ejbs=Person\n");
        }
        new File(dir, "bin").mkdir();
        // The plugin runs bin/SilverServer under the install path; a link rather than a copy keeps
        // the stub script in one place.
        Files.createSymbolicLink(new File(dir, "bin/SilverServer").toPath(),
            new File("stubs/silverstream/bin/SilverServer").getAbsoluteFile().toPath());
    }

    private Properties props(String password) {
        Properties props = new Properties();
        props.setProperty("server.port", port);
        props.setProperty("username", "admin");
        props.setProperty("password", password);
        return props;
    }

    private SilverStreamServerControlPlugin plugin(Properties props) throws Exception {
        SilverStreamServerControlPlugin plugin = new SilverStreamServerControlPlugin();
        ConfigResponse config = new ConfigResponse(props);
        config.setValue("installpath", dir.getPath());
        plugin.configure(config);
        // A 30-second limit on actions, so a stub that never answers fails the test instead of
        // hanging it.
        plugin.setTimeout(30);
        return plugin;
    }

    private void assertResult(SilverStreamServerControlPlugin plugin, String action,
                              int result, String message) throws Exception {
        plugin.doAction(action);
        assertEquals(result, plugin.getResult());
        // Only a prefix is compared, because the message may carry text after it, such as the port
        // in the connect failure.
        assertTrue(plugin.getMessage(), plugin.getMessage().startsWith(message));
    }

    @After
    public void stopStarted() {
        // Also stops servers started by the plugin's start action, which run as child processes
        // rather than threads.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    }

    @Test
    public void listsDatabasesAndEJBs() throws Exception {
        install();
        new Thread(new SilverServer(dir.getPath())).start();
        SilverStreamServer server = SilverStreamServer.getInstance(props("secret"));
        assertEquals("[Database Sales,     EJB Order (database Sales),"
                     + "     EJB Customer (database Sales), Database Staff,"
                     + "     EJB Person (database Staff)]", server.getServices().toString());
        server.stop();

        // A port that is not a number makes getInstance throw while parsing the configuration,
        // before any connection is tried.
        port = "x";
        try {
            SilverStreamServer.getInstance(props("secret"));
            fail();
        } catch (PluginException e) {
            assertEquals("Failed to parse port number: x", e.getMessage());
        }
    }

    @Test
    public void controlsServer() throws Exception {
        install();
        int ok = ServerControlPlugin.RESULT_SUCCESS;
        int failed = ServerControlPlugin.RESULT_FAILURE;
        SilverStreamServerControlPlugin bad = plugin(props("wrong"));
        // Nothing listens on the port yet, so stop fails on connecting, before the wrong password
        // is ever checked.
        assertResult(bad, "stop", failed, "Failed to get server: Cannot connect to localhost:");

        SilverStreamServerControlPlugin plugin = plugin(props("secret"));
        assertResult(plugin, "start", ok, "Server started");
        assertResult(plugin, "restart", ok, "Server started");
        try {
            plugin.doAction("x");
            fail();
        } catch (PluginException e) {
            assertEquals("Action 'x' not supported", e.getMessage());
        }
        // Now that the plugin has started the server, the same bad plugin gets through to the
        // login and is refused.
        assertResult(bad, "stop", failed, "Login refused for user admin");

        // A new configuration makes a new server instance, which registers its login again.
        Properties again = props("secret");
        // Adding protocol changes the configuration, so this is a new instance whose login with
        // the right password registers again and can stop the server.
        again.setProperty("protocol", "http");
        assertResult(plugin(again), "stop", ok, "Server stopped");
    }

    @Test
    public void readsAndCachesStats() throws Exception {
        install();
        new Thread(new SilverServer(dir.getPath())).start();
        // A wrong password makes ping return false rather than throw.
        assertFalse(SilverStreamServer.getInstance(props("wrong")).ping());
        SilverStreamServer server = SilverStreamServer.getInstance(props("secret"));
        assertTrue(server.ping());

        // The arguments are a time in milliseconds and a stats path; "/" gives the server-wide
        // figures.
        Map stats = server.getStats(1000, "/");
        assertTrue(stats.keySet().containsAll(Arrays.asList("FreeMemory", "TotalMemory",
            "GcCount", "ServerLoad", "Requests", "Uptime")));
        assertTrue((Double)stats.get("TotalMemory") >= (Double)stats.get("FreeMemory"));

        String key = "/Databases/Sales";
        Map element = server.getStats(1000, key);
        assertEquals(SilverStreamMeasurementPlugin.AVAIL_UP, element.get("Availability"));
        // At 31000 the entry fetched at 1000 is 30000 ms old, which is still inside the window, so
        // the very same map comes back.
        assertSame(element, server.getStats(31000, key));
        // At 31001 the entry is 30001 ms old, past the window, so new figures are read and Hits
        // has grown.
        Map later = server.getStats(31001, key);
        assertTrue((Double)later.get("Hits") > (Double)element.get("Hits"));

        // Another server, same key, within the first one's 30 s: its own figures.
        install();
        new Thread(new SilverServer(dir.getPath())).start();
        SilverStreamServer other = SilverStreamServer.getInstance(props("secret"));
        // The cache keeps entries per server, not per key alone: the new server's fresh count is
        // below the first server's, although it asks within the first entry's window.
        assertTrue((Double)other.getStats(31001, key).get("Hits") < (Double)later.get("Hits"));
        other.stop();

        server.stop();
        assertFalse(server.ping());
    }
}
