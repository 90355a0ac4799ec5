// Stands in for the SilverStream application server: a plain server on a loopback port.
package com.sssw.rts.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads port, username, password, databases and each database's ejbs from server.properties in
 * its install folder, and answers the admin client's requests (see AgiAdmServer) one at a time.
 * Its stat tree: "" (the server) holds "/Databases", which holds each database, which holds
 * "EJB", which holds the database's EJBs.
 */
public class SilverServer implements Runnable {

    private Properties   conf  = new Properties();
    private Map          tree  = new HashMap();
    private Map          hits  = new HashMap();
    private long         requests;
    private long         started = System.currentTimeMillis();
    private ServerSocket socket;

    /**
     * Listens once this returns.
     */
    public SilverServer(String install) throws IOException {
        try (Reader in = new FileReader(new File(install, "server.properties"))) {
            this.conf.load(in);
        }
        List dbs = names(this.conf.getProperty("databases"));
        this.tree.put("", names("Databases"));
        this.tree.put("/Databases", dbs);
        for (int i=0; i<dbs.size(); i++) {
            String db = "/Databases/" + dbs.get(i);
            List ejbs = names(this.conf.getProperty(dbs.get(i) + ".ejbs"));
            this.tree.put(db, names("EJB"));
            this.tree.put(db + "/EJB", ejbs);
            for (int j=0; j<ejbs.size(); j++) {
                this.tree.put(db + "/EJB/" + ejbs.get(j), new ArrayList());
            }
        }
        listen();
    }

    public static void main(String[] args) throws IOException {
        new SilverServer(args[0]).run();
    }

    private static List names(String list) {
        List names = new ArrayList();
        String[] parts = (list == null) ? new String[0] : list.split(",");
        for (int i=0; i<parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                names.add(parts[i].trim());
            }
        }
        return names;
    }

    private void listen() throws IOException {
        int port = Integer.parseInt(this.conf.getProperty("port"));
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("SilverServer listening on " + this.socket.getLocalSocketAddress());
    }

    /**
     * Serves until a shutdown; a restart closes the port for a second, then listens again.
     */
    public void run() {
        try {
            while (true) {
                String restart = null;
                while (restart == null) {
                    try (Socket s = this.socket.accept()) {
                        restart = serve(s);
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
                this.socket.close();
                if (!restart.equals("true")) {
                    break;
                }
                System.out.println("SilverServer restarting");
                Thread.sleep(1000);
                listen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("SilverServer stopped");
    }

    /**
     * Answers one request; gives "true" or "false" (restart or not) after a shutdown request,
     * else null.
     */
    private String serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        String line = in.readLine();
        if (line == null) {
            return null;
        }
        String[] req = line.split("\t");
        this.requests++;
        if (req.length < 3 || !req[0].equals(this.conf.getProperty("username"))
            || !req[1].equals(this.conf.getProperty("password"))) {
            out.println("DENIED Login refused for user " + req[0]);
            return null;
        }

        String key = (req.length > 3) ? req[3].replaceAll("/$", "") : "";
        List answer = new ArrayList();
        if (req[2].equals("SHUTDOWN")) {
            out.println("OK");
            return req[3];
        } else if (req[2].equals("STATS")) {
            Runtime rt = Runtime.getRuntime();
            long gc = 0;
            for (Iterator it = ManagementFactory.getGarbageCollectorMXBeans().iterator();
                 it.hasNext();) {
                gc += Math.max(0, ((GarbageCollectorMXBean)it.next()).getCollectionCount());
            }
            answer.add("" + rt.freeMemory());
            answer.add("" + rt.totalMemory());
            answer.add("" + gc);
            answer.add("" + ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
        } else if (!req[2].equals("ALIVE")) {
            if (!this.tree.containsKey(key)) {
                out.println("ERR No such stat element: " + key);
                return null;
            }
            Long n = (Long)this.hits.get(key);
            this.hits.put(key, Long.valueOf((n == null) ? 1 : n.longValue() + 1));
            if (req[2].equals("CHILDREN")) {
                answer = (List)this.tree.get(key);
            } else if (req[2].equals("INFOS")) {
                answer = key.equals("") ? names("Requests,Uptime") : names("Hits");
            } else {
                for (int i=4; i<req.length; i++) {
                    answer.add("" + value(key, req[i]));
                }
            }
        }
        out.println("OK");
        for (int i=0; i<answer.size(); i++) {
            out.println(answer.get(i));
        }
        return null;
    }

    /**
     * Requests: requests served; Uptime: milliseconds since start; Hits: requests that named
     * this element.
     */
    private long value(String key, String name) {
        if (name.equals("Requests")) {
            return this.requests;
        } else if (name.equals("Uptime")) {
            return System.currentTimeMillis() - this.started;
        }
        return ((Long)this.hits.get(key)).longValue();
    }
}
