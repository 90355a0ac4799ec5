// Stands in for the SilverStream admin client's entry point.
package com.sssw.rts.adminclient;

import com.sssw.rt.util.AgoUnrecoverableSystemException;
import com.sssw.rts.adminapi.AgiAdmServer;
import com.sssw.rts.adminapi.AgiAdmStatContainer;
import com.sssw.rts.adminapi.AgiAdmStatElement;
import com.sssw.rts.adminapi.AgiAdmStatSet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

/**
 * Stat paths read "/" + cluster + "/" + protocol + "://" + host:port + key.
 */
public class AgAdmin {

    /**
     * Fails when nothing listens at host and port.
     */
    public static AgiAdmServer getServer(String host, int port)
        throws AgoUnrecoverableSystemException {
        try {
            new Socket(host, port).close();
        } catch (IOException e) {
            throw new AgoUnrecoverableSystemException(
                "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
        }
        return new AgiAdmServer(host, port);
    }

    public static AgiAdmStatContainer getStatServer(AgiAdmServer server) {
        return new AgiAdmStatContainer(server, "");
    }

    public static AgiAdmStatElement getStatElement(String path)
        throws MalformedURLException {
        URL url = parse(path);
        return new AgiAdmStatElement(
            new AgiAdmServer(url.getHost(), url.getPort()), url.getPath());
    }

    public static AgiAdmStatSet getStatSet(String path)
        throws MalformedURLException {
        URL url = parse(path);
        return new AgiAdmStatSet(
            new AgiAdmServer(url.getHost(), url.getPort()), url.getPath());
    }

    private static URL parse(String path) throws MalformedURLException {
        int i = path.indexOf("://");
        int j = (i < 0) ? -1 : path.lastIndexOf('/', i);
        if (!path.startsWith("/") || j < 1) {
            throw new MalformedURLException("Bad stat path: " + path);
        }
        URL url = new URL(path.substring(j + 1));
        if (url.getPort() < 0) {
            throw new MalformedURLException("No port in stat path: " + path);
        }
        return url;
    }
}
