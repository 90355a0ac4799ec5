/*
 * Holds the host address and port where an agent takes commands; both are set once in the
 * constructor and only read afterwards.
 */
package net.pelrazo.hq.agent.client;

/**
 * Where an agent listens for commands.
 */
public class AgentConnection {

    private String address;
    private int port;

    public AgentConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public String getAddress() {
        return this.address;
    }

    public int getPort() {
        return this.port;
    }
}
