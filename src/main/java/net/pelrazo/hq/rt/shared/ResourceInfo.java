/*
 * Pairs a display name with an AppdefEntityID so a summary can name its resource. Both are plain
 * references with no checks, and both are null until set.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

import net.pelrazo.hq.appdef.shared.AppdefEntityID;

/**
 * Names the resource a performance summary is about.
 */
public class ResourceInfo implements Serializable {

    private String name;
    private AppdefEntityID entityId;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppdefEntityID getEntityId() {
        return this.entityId;
    }

    public void setEntityId(AppdefEntityID entityId) {
        this.entityId = entityId;
    }
}
