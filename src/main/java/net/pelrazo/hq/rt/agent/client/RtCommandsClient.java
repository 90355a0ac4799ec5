/*
 * Turns each schedule, unschedule or reschedule call into a Properties request built by request(),
 * then hands it to send(). send() opens a new socket to the agent's address and port, writes the
 * request and reads one answer line. No connection is kept between calls, so the agent field is
 * the only shared state. Connection problems surface as AgentConnectionException, and any answer
 * not starting with "OK" as AgentRemoteException.
 */
package net.pelrazo.hq.rt.agent.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;

import net.pelrazo.hq.agent.AgentConnectionException;
import net.pelrazo.hq.agent.AgentRemoteException;
import net.pelrazo.hq.agent.client.AgentConnection;
import net.pelrazo.util.config.ConfigResponse;

/**
 * Sends response time commands to an agent. Each command is one connection: the request goes as
 * properties text (command, id, product, enduser, collectIPs and the config under "config."),
 * the agent answers one line, "OK" or "ERROR" and a message.
 */
public class RtCommandsClient {

    private AgentConnection agent;

    public RtCommandsClient(AgentConnection agent) {
        this.agent = agent;
    }

    /**
     * enduser and collectIPs are turned to text with toString, so a null for either throws
     * NullPointerException.
     */
    public void scheduleRt(String id, String productName, ConfigResponse config,
                           Boolean enduser, Boolean collectIPs)
        throws AgentRemoteException, AgentConnectionException {
        Properties req = request("schedule", id, productName, config, enduser);
        // Only the schedule request carries collectIPs, and it is added after request() builds the
        // common part.
        req.setProperty("collectIPs", collectIPs.toString());
        send(req);
    }

    public void unscheduleRt(String id, String productName, Boolean enduser)
        throws AgentRemoteException, AgentConnectionException {
        // Passing a null config means no "config." keys are sent.
        send(request("unschedule", id, productName, null, enduser));
    }

    public void reScheduleRt(String id, String productName, ConfigResponse config,
                             Boolean enduser)
        throws AgentRemoteException, AgentConnectionException {
        send(request("reschedule", id, productName, config, enduser));
    }

    /**
     * Config keys go under a "config." prefix, so a config key "url" travels as "config.url" and
     * cannot overwrite command, id, product or enduser, which are set afterwards. Properties
     * rejects null values, so a null id, productName or config value throws NullPointerException.
     */
    private Properties request(String command, String id, String productName,
                               ConfigResponse config, Boolean enduser) {
        Properties req = new Properties();
        if (config != null) {
            for (Iterator i = config.getKeys().iterator(); i.hasNext();) {
                String key = (String) i.next();
                req.setProperty("config." + key, config.getValue(key));
            }
        }
        req.setProperty("command", command);
        req.setProperty("id", id);
        req.setProperty("product", productName);
        req.setProperty("enduser", enduser.toString());
        return req;
    }

    private void send(Properties req)
        throws AgentRemoteException, AgentConnectionException {
        String answer;
        try {
            Socket s = new Socket(agent.getAddress(), agent.getPort());
            try {
                // store writes the request as properties text in ISO 8859-1 and escapes characters
                // outside it.
                req.store(s.getOutputStream(), null);
                // Half-closing the output marks the end of the request, so the agent can read to
                // end of stream and still answer on the same socket.
                s.shutdownOutput();
                // Only the first answer line counts. It is null if the agent closes without
                // writing anything.
                answer = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            } finally {
                // Closing in finally frees the socket even when writing or reading fails.
                s.close();
            }
        } catch (IOException e) {
            // Any IOException, whether from connecting, writing or reading, becomes an
            // AgentConnectionException naming address:port.
            throw new AgentConnectionException("Cannot reach agent at " + agent.getAddress() +
                                               ":" + agent.getPort() + ": " + e.getMessage());
        }
        // Anything not starting with "OK", a missing line included, becomes an
        // AgentRemoteException. For example, "OK" passes, while "ERROR unknown id" throws with
        // that text.
        if (answer == null || !answer.startsWith("OK")) {
            throw new AgentRemoteException("Agent answered: " + answer);
        }
    }
}
