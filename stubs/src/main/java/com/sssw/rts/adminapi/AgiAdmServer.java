// Stands in for the SilverStream admin API's server handle; talks to the stand-in server in stubs/.
package com.sssw.rts.adminapi;

import com.sssw.rt.util.AgRuntime;
import com.sssw.rt.util.AgoSecurityException;
import com.sssw.rt.util.AgoUnrecoverableSystemException;
import com.sssw.rt.util.AgoUserLoginInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Each request is one connection: the line "user TAB password TAB command", answered by "OK"
 * and data lines, "DENIED text" or "ERR text".
 */
public class AgiAdmServer {

    private String host;
    private int    port;

    public AgiAdmServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The flag is ignored by the stand-in.
     */
    public boolean isAlive(boolean check)
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        call("ALIVE");
        return true;
    }

    /**
     * The arguments are ignored by the stand-in.
     */
    public void shutdown(boolean restart, String[][] args)
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        call("SHUTDOWN\t" + restart);
    }

    public AgiAdmStatistics getStatistics()
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        return new AgiAdmStatistics(call("STATS"));
    }

    /**
     * Sends one request with the credentials of AgRuntime's login callback and gives the
     * data lines of the answer.
     */
    List call(String request)
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        String where = this.host + ":" + this.port;
        AgoUserLoginInfo login = AgRuntime.getLoginInfo(where);
        String status;
        List lines = new ArrayList();

        try (Socket socket = new Socket(this.host, this.port)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream()));
            out.println(login.getUser() + "\t" + login.getPassword() + "\t" + request);
            status = in.readLine();
            for (String line; (line = in.readLine()) != null;) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new AgoUnrecoverableSystemException(
                "Cannot connect to " + where + ": " + e.getMessage());
        }

        if (status == null) {
            throw new AgoUnrecoverableSystemException("No answer from " + where);
        }
        if (status.startsWith("DENIED ")) {
            throw new AgoSecurityException(status.substring(7));
        }
        if (!status.equals("OK")) {
            throw new AgoUnrecoverableSystemException(status.substring(4));
        }
        return lines;
    }
}
