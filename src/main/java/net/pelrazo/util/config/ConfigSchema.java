package net.pelrazo.util.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The options a plugin's configuration accepts, by name.
 */
public class ConfigSchema implements Serializable {

    private List options = new ArrayList();

    public void addOption(String name) {
        this.options.add(name);
    }

    public List getOptions() {
        return this.options;
    }
}
