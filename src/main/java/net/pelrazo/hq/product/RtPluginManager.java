package net.pelrazo.hq.product;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.pelrazo.hq.common.SystemException;
import net.pelrazo.util.config.ConfigSchema;

/**
 * The response time plugins per product type, read from rt-plugins.properties: for a type,
 * "type.enduser" says whether end user RT is supported and "type.options" names the options of
 * its config schema. A type not in the file has no RT plugin.
 */
public class RtPluginManager {

    private Properties plugins = new Properties();

    public RtPluginManager() {
        try {
            InputStream in = RtPluginManager.class.getResourceAsStream("/rt-plugins.properties");
            plugins.load(in);
            in.close();
        } catch (IOException e) {
            throw new SystemException("Cannot read rt-plugins.properties", e);
        }
    }

    public boolean supportsEndUser(String typeName) {
        return "true".equals(plugins.getProperty(typeName + ".enduser"));
    }

    public boolean supportsAny(String typeName) {
        return plugins.getProperty(typeName + ".options") != null;
    }

    public ConfigSchema getConfigSchema(String typeName)
        throws PluginNotFoundException {
        String options = plugins.getProperty(typeName + ".options");
        if (options == null) {
            throw new PluginNotFoundException("No RT plugin for " + typeName);
        }
        ConfigSchema schema = new ConfigSchema();
        String[] names = options.split(",");
        for (int i = 0; i < names.length; i++) {
            schema.addOption(names[i].trim());
        }
        return schema;
    }
}
