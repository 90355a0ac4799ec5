/*
 * Wraps an admin connection to one application server, described by host, port, cluster, protocol
 * and login properties, and reads its statistics and service tree. getInstance keeps one instance
 * per properties object. getServer parses the port, opens the admin handle, then passes the
 * instance, which implements the login interface, to AgRuntime.init; prompt answers with the
 * configured username and password. getStats caches each stat path's values per instance for
 * expire milliseconds and calls getStatSet when they are missing or stale. getServices walks the
 * database containers and their EJB children into one flat list.
 */
package net.pelrazo.hq.product.silverstream;

import com.sssw.rt.util.AgRuntime;
import com.sssw.rt.util.AgiUserLogin;
import com.sssw.rt.util.AgoSecurityException;
import com.sssw.rt.util.AgoUnrecoverableSystemException;
import com.sssw.rt.util.AgoUserLoginInfo;
import com.sssw.rts.adminapi.AgiAdmServer;
import com.sssw.rts.adminapi.AgiAdmStatContainer;
import com.sssw.rts.adminapi.AgiAdmStatElement;
import com.sssw.rts.adminapi.AgiAdmStatSet;
import com.sssw.rts.adminapi.AgiAdmStatistics;
import com.sssw.rts.adminapi.AgoAdmStatInfo;
import com.sssw.rts.adminclient.AgAdmin;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.pelrazo.hq.product.PluginException;

public class SilverStreamServer implements AgiUserLogin {

    /**
     * Keyed by the Properties object itself; since Properties is a Hashtable, lookups compare
     * entries, so two property sets with equal contents share one instance. Entries are never
     * removed.
     */
    private static Map servers  = 
        Collections.synchronizedMap(new HashMap());
    
    /**
     * Keyed by the stat path key; each server instance has its own. Entries are never removed.
     */
    private Map statSets =
        Collections.synchronizedMap(new HashMap());

    // 30 seconds
    public final static int EXPIRE_DEFAULT = 30 * 1000;

    /**
     * Milliseconds, compared in getStats against differences between caller-supplied now values.
     */
    private int    expire = EXPIRE_DEFAULT;
    private Properties props;

    private String cluster;
    private String protocol;
    private String serverName;
    private String serverPort;
    private String username;
    private String password;

    private int         port;
    private String      root;
    private String      location;
    private AgiAdmServer admin;

    private SilverStreamServer() {}

    private SilverStreamServer(Properties props) {
        this.props = props;
        
        this.cluster    = props.getProperty("cluster", "");
        this.protocol   = props.getProperty("protocol", "http");
        this.serverName = props.getProperty("server.name", "localhost");
        this.serverPort = props.getProperty("server.port", "8080");
        this.username   = props.getProperty("username", "username");
        this.password   = props.getProperty("password", "password");

        this.location  = this.serverName + ":" + this.serverPort;
        this.root = "/" + this.cluster + "/" + 
            this.protocol + "://" + this.location;
    }
    
    /**
     * Always builds a fresh instance; getInstance is the caching entry point. The port is parsed
     * first because AgAdmin.getServer needs it as an int, so a value such as "80a" fails here with
     * a PluginException before any connection is tried.
     */
    public static SilverStreamServer getServer(Properties props)
        throws PluginException {

        SilverStreamServer ent = new SilverStreamServer(props);

        try {
            ent.port = Integer.parseInt(ent.serverPort);
        } catch (NumberFormatException e) {
            String msg = "Failed to parse port number: " + ent.serverPort;
            throw new PluginException(msg, e);
        }

        try {
            ent.admin =
                AgAdmin.getServer(ent.serverName, ent.port);
        } catch (AgoUnrecoverableSystemException e) {
            String msg = "Failed to get server: " + e.getMessage();
            throw new PluginException(msg, e);
        }     

        // Reached only after the admin handle is set, so a failed connection never passes the
        // instance to AgRuntime.init.
        AgRuntime.init(ent);

        return ent;
   }

    /**
     * On a miss, a failure in getServer propagates and nothing is stored, so the next call tries
     * again.
     */
    public static SilverStreamServer getInstance(Properties props)
        throws PluginException {

        SilverStreamServer server =
            (SilverStreamServer)servers.get(props);

        if (server == null) {
            server = getServer(props);
            servers.put(props, server);
        }

        return server;
    }

    public String getLocation() {
        return this.location;
    }

    /**
     * Ignores realm, defaultName and isNewLogin and returns the same configured credentials on
     * every request.
     */
    public AgoUserLoginInfo prompt(String realm,
                                   String defaultName,
                                   boolean isNewLogin) {

        return new AgoUserLoginInfo(this.username,
                                    this.password);
    }

    /**
     * Either admin exception counts as not alive, so callers get false instead of an error.
     */
    public boolean ping() {
        try {
            return this.admin.isAlive(true);
        } catch (AgoUnrecoverableSystemException e) {
            return false;
        } catch (AgoSecurityException e) {
            return false;
        }
    }

    /**
     * Every Throwable is wrapped, including unchecked ones; a null message is replaced so the
     * PluginException always carries text.
     */
    private void shutdown(boolean restart) throws PluginException {
        try {
            this.admin.shutdown(restart, null);
        } catch (AgoUnrecoverableSystemException e) {
            throw new PluginException(e.getMessage(), e);
        } catch (AgoSecurityException e) {
            throw new PluginException(e.getMessage(), e);
        } catch (Throwable e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "Cannot connect to server";
            }
            throw new PluginException(msg, e);
        }
    }

    public void restart() throws PluginException {
        shutdown(true);
    }

    public void stop() throws PluginException {
        shutdown(false);
    }

    /**
     * stats is null until fetched, or after expiry; timestamp is the now value passed in when
     * stats were last fetched.
     */
    class StatCache {
        long timestamp = 0;
        Map stats      = null;
    }

    /**
     * Synchronized per instance, so concurrent callers on one server fetch a key at most once at a
     * time. Example with expire 30000 and a fetch at now=1000: a call at 31000 differs by 30000,
     * which is not greater, so the cached map is returned; at 31001 it is fetched again. If
     * getStatSet throws, stats stays null and the next call retries.
     */
    public synchronized Map getStats(long now, String key) throws PluginException {
        StatCache cache =
            (StatCache)statSets.get(key);

        if (cache == null) {
            cache = new StatCache();
            statSets.put(key, cache);
        } else {
            if ((now - cache.timestamp) > this.expire) {
                //clear cache, fetch stats as is
                cache.stats = null;
            }
        }

        if (cache.stats == null) {
            cache.stats = getStatSet(key);
            cache.timestamp = now;
        }

        return cache.stats;
    }

    /**
     * Key "/" means the server itself: stat names come from the stat server container, plus
     * memory, GC count and load from getStatistics. Any other key is an element path under root,
     * and Availability is set to up because looking up the element succeeded. Values for statPath
     * are then read once for all stat infos.
     */
    private Map getStatSet(String key) throws PluginException {
        String statPath = this.root + key;
        AgoAdmStatInfo[] statInfos;
        AgiAdmStatSet set;
        long[] values;
        HashMap statSet = new HashMap();

        try {
            if (key.equals("/")) {
                AgiAdmStatContainer container =
                    AgAdmin.getStatServer(this.admin);
                statInfos = container.getStatInfos();
    
                AgiAdmStatistics stats = this.admin.getStatistics();
                statSet.put("FreeMemory", new Double(stats.getFreeMemory()));
                statSet.put("TotalMemory", new Double(stats.getTotalMemory()));
                statSet.put("GcCount", new Double(stats.getGcCount()));
                statSet.put("ServerLoad", new Double(stats.getServerLoad()));
            }
            else {
                AgiAdmStatElement element =
                    AgAdmin.getStatElement(statPath);
                statInfos = element.getStatInfos();
                statSet.put("Availability", SilverStreamMeasurementPlugin.AVAIL_UP);
            }
    
            set = AgAdmin.getStatSet(statPath);
            set.setStats(statInfos);
            values = set.getValues();
        } catch (AgoUnrecoverableSystemException e) {
            throw new PluginException(e.getMessage(), e);
        } catch (AgoSecurityException e) {
            throw new PluginException(e.getMessage(), e);
        } catch (MalformedURLException e) {
            throw new PluginException(e.getMessage(), e);
        }

        // Pairs names and values by index, which relies on getValues returning one value per stat
        // info in the same order; a stat named like a preset key overwrites it.
        for (int i=0; i<statInfos.length; i++) {
            String name = statInfos[i].getName();
            statSet.put(name, new Double(values[i]));
        }

        return statSet;
    }

    public List getServices()
        throws PluginException {

        try {
            return getSilverServices();
        } catch (AgoUnrecoverableSystemException e) {
            throw new PluginException(e.getMessage(), e);
        } catch (AgoSecurityException e) {
            throw new PluginException(e.getMessage(), e);
        } catch (MalformedURLException e) {
            throw new PluginException(e.getMessage(), e);
        }
    }

    /**
     * flags 0 is passed to every getChildren call. Each database is added just before its EJBs,
     * and each SilverEJB holds its database, so the list runs database, its EJBs, next database.
     */
    private List getSilverServices()
        throws AgoUnrecoverableSystemException, AgoSecurityException,
               MalformedURLException {
        
        int flags = 0;

        String dbType = "Databases";
        String ejbType = "EJB";
        ArrayList services = new ArrayList();

        AgiAdmStatContainer container = AgAdmin.getStatServer(admin);
        AgiAdmStatContainer databases = (AgiAdmStatContainer)
            container.getChild(dbType, dbType, null);

        for (Enumeration databaseEnum = databases.getChildren(flags);
             databaseEnum.hasMoreElements();) {
            AgiAdmStatContainer database = (AgiAdmStatContainer)
                databaseEnum.nextElement();

            SilverDatabase databaseService = new SilverDatabase();
            databaseService.setName(database.getName());
            services.add(databaseService);

            AgiAdmStatContainer ejbs = (AgiAdmStatContainer)
                database.getChild(ejbType, ejbType, null);
            for (Enumeration ejbEnum = ejbs.getChildren(flags);
                 ejbEnum.hasMoreElements();)
            {
                AgiAdmStatContainer ejb = (AgiAdmStatContainer)
                    ejbEnum.nextElement();
                SilverEJB ejbEntity = new SilverEJB(databaseService);
                ejbEntity.setName(ejb.getName());
                services.add(ejbEntity);
            }
        }

        return services;
    }

    /**
     * Expects four arguments: host, port, username, password; cluster and protocol keep their
     * defaults. Prints each discovered service.
     */
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        props.setProperty("server.name", args[0]);
        props.setProperty("server.port", args[1]);
        props.setProperty("username", args[2]);
        props.setProperty("password", args[3]);

        SilverStreamServer server = SilverStreamServer.getInstance(props);

        List services = server.getServices();
        for (int i=0; i<services.size(); i++) {
            SilverService s =
                (SilverService)services.get(i);

            System.out.println(s);
        }
    }
}
