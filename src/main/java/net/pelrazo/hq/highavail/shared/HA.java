package net.pelrazo.hq.highavail.shared;

/**
 * The server's place in a cluster. This server always runs standalone.
 */
public class HA {

    private static HA instance = new HA();

    public static HA instance() {
        return instance;
    }

    public boolean isStandaloneOrMasterNode() {
        return true;
    }
}
