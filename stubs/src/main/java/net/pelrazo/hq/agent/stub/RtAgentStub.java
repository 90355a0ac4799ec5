// Stand-in for the monitoring agent's response time commands (the agent can't be had): it takes
// the schedule, unschedule and reschedule requests that RtCommandsClient sends.
package net.pelrazo.hq.agent.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Listens on a loopback port. Each connection carries one request as properties text (command,
 * id, product, enduser, collectIPs, config.*) and gets one answer line, "OK" or "ERROR" and why.
 * The schedule is kept per service and kind ("10001 enduser", "10001 service") and printed after
 * each request. A reschedule of nothing scheduled and an unknown command are errors.
 */
public class RtAgentStub extends Thread {

    private ServerSocket server;
    private Map schedule = new Hashtable();
    private List commands = new Vector();

    public RtAgentStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Service and kind to the scheduled product and config.
     */
    public Map getSchedule() {
        return schedule;
    }

    /**
     * The requests taken so far, in order, e.g. "unschedule 10001 service".
     */
    public List getCommands() {
        return commands;
    }

    public void run() {
        while (true) {
            try {
                Socket s = server.accept();
                try {
                    Properties req = new Properties();
                    req.load(s.getInputStream());
                    s.getOutputStream().write((handle(req) + "\n").getBytes());
                } finally {
                    s.close();
                }
            } catch (IOException e) {
                System.out.println("RT agent: " + e);
            }
        }
    }

    private String handle(Properties req) {
        String command = req.getProperty("command");
        String key = req.getProperty("id") + " " +
            ("true".equals(req.getProperty("enduser")) ? "enduser" : "service");
        commands.add(command + " " + key);
        TreeMap config = new TreeMap();
        for (Iterator i = req.stringPropertyNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (name.startsWith("config.")) {
                config.put(name.substring(7), req.getProperty(name));
            }
        }
        String answer = "OK";
        if ("schedule".equals(command) ||
            ("reschedule".equals(command) && schedule.containsKey(key))) {
            schedule.put(key, req.getProperty("product") + " " + config);
        } else if ("unschedule".equals(command)) {
            schedule.remove(key);
        } else if ("reschedule".equals(command)) {
            answer = "ERROR nothing scheduled for " + key;
        } else {
            answer = "ERROR unknown command " + command;
        }
        System.out.println(command + " " + key + " " + config + ": " + answer);
        System.out.println("  schedule: " + new TreeMap(schedule));
        return answer;
    }

    public static void main(String[] args) throws IOException {
        RtAgentStub agent = new RtAgentStub(Integer.parseInt(args[0]));
        System.out.println("RT agent listening on " + agent.server.getLocalSocketAddress());
        agent.run();
    }
}
