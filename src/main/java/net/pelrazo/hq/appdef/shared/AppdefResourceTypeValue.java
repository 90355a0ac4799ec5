package net.pelrazo.hq.appdef.shared;

import java.io.Serializable;

/**
 * The type of a server or service, by name.
 */
public class AppdefResourceTypeValue implements Serializable {

    private String name;

    public AppdefResourceTypeValue(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
