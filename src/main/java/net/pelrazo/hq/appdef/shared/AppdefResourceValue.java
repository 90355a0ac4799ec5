/*
 * Shared base of server and service values. It holds the entity id, name and type, all set once by
 * the subclass constructor, and each subclass chooses the entity type code.
 */
package net.pelrazo.hq.appdef.shared;

import java.io.Serializable;

/**
 * A server or service: its entity id, name and type.
 */
public abstract class AppdefResourceValue implements Serializable {

    /**
     * There are no setters, so these fields keep their constructed values.
     */
    private AppdefEntityID entityId;
    private String name;
    private AppdefResourceTypeValue type;

    protected AppdefResourceValue(AppdefEntityID entityId, String name,
                                  AppdefResourceTypeValue type) {
        this.entityId = entityId;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public AppdefEntityID getEntityId() {
        return this.entityId;
    }

    public AppdefResourceTypeValue getAppdefResourceTypeValue() {
        return this.type;
    }
}
