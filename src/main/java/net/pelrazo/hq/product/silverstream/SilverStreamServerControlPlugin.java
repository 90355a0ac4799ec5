/*
 * Controls the server lifecycle through three actions. start runs the control script as a
 * background command, while stop and restart go through the admin connection from
 * SilverStreamServer.getInstance, built from the properties saved in configure. isRunning uses
 * that connection's ping, so configure must run before the server is queried.
 */
package net.pelrazo.hq.product.silverstream;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.pelrazo.hq.product.PluginException;
import net.pelrazo.hq.product.ServerControlPlugin;
import net.pelrazo.util.config.ConfigResponse;

public class SilverStreamServerControlPlugin 
    extends ServerControlPlugin {

    public static final String DEFAULT_SCRIPT =
        "bin/SilverServer";

    /**
     * 10 * 60 = 600, handed to setTimeout in the constructor.
     */
    public static final int    DEFAULT_TIMEOUT = 10 * 60;
    public static final String DEFAULT_TIMEOUT_STR = 
        String.valueOf(DEFAULT_TIMEOUT);

    private static final String[] ACTIONS = {
        "start",
        "stop",
        "restart",
    };

    private static final List COMMANDS = 
        Arrays.asList(ACTIONS);

    private Properties props;

    public SilverStreamServerControlPlugin() {
        super();
        setTimeout(DEFAULT_TIMEOUT);
        setControlProgram(DEFAULT_SCRIPT);
    }

    public void configure(ConfigResponse config)
        throws PluginException {
        super.configure(config);
        this.props = config.toProperties();
    }

    public List getActions() {
        return COMMANDS;
    }

    private SilverStreamServer getServer()
        throws PluginException {

        try {
            return SilverStreamServer.getInstance(this.props);
        } catch (PluginException e) {
            throw new PluginException(e.getMessage(), e);
        }
    }

    /**
     * A failure to obtain the connection is reported as not running rather than as an error.
     */
    protected boolean isRunning() {
        try {
            return getServer().ping();
        } catch (PluginException e) {
            return false;
        }
    }

    protected boolean isBackgroundCommand() {
        return true;
    }

    /**
     * Accepts exactly the names in ACTIONS; anything else throws.
     */
    public void doAction(String action)
        throws PluginException {

        if (action.equals("start")) {
            start();
        }
        else if (action.equals("stop")) {
            stop();
        }
        else if (action.equals("restart")) {
            restart();
        }
        else {
            throw new PluginException("Action '" +
                                      action + "' not supported");
        }
    }

    /**
     * Passes null to doCommand, which runs the control program, and reports its result code under
     * the "started" label.
     */
    private void start() {
        int res = doCommand(null);
        handleResult(res, "started");
    }

    /**
     * Result 0 means success; on failure -1 is reported together with the exception message set as
     * the error string.
     */
    private void stop() {
        int res = 0;

        try {
            getServer().stop();
        } catch (PluginException e) {
            res = -1;
            setErrorStr(e.getMessage());
        }

        handleResult(res, "stopped");
    }

    private void restart() {
        int res = 0;
        
        try {
            getServer().restart();
        } catch (PluginException e) {
            res = -1;
            setErrorStr(e.getMessage());
        }

        // Reported as "started" because a successful restart leaves the server running.
        handleResult(res, "started");
    }
}
