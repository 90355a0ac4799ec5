// Plays the part of the agent that hosts the control plug-in: configures it, runs one action.
package net.pelrazo.hq.product.silverstream;

import net.pelrazo.hq.product.PluginException;
import net.pelrazo.hq.product.ServerControlPlugin;
import net.pelrazo.util.config.ConfigResponse;

/**
 * Arguments: install path, server name, server port, username, password, action.
 */
public class ControlPluginExample {

    public static void main(String[] args) {
        ConfigResponse config = new ConfigResponse();
        config.setValue(ServerControlPlugin.PROP_INSTALLPATH, args[0]);
        config.setValue("server.name", args[1]);
        config.setValue("server.port", args[2]);
        config.setValue("username", args[3]);
        config.setValue("password", args[4]);

        SilverStreamServerControlPlugin plugin = new SilverStreamServerControlPlugin();
        String result;
        String message;
        try {
            plugin.configure(config);
            plugin.doAction(args[5]);
            result = (plugin.getResult() == ServerControlPlugin.RESULT_SUCCESS)
                ? "success" : "failure";
            message = plugin.getMessage();
        } catch (PluginException e) {
            result = "failure";
            message = e.getMessage();
        }
        System.out.println("Result: " + result);
        System.out.println("Message: " + message);
    }
}
