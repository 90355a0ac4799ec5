package net.pelrazo.hq.appdef.shared;

/**
 * A server, as far as the services on it need it.
 */
public class ServerLightValue extends AppdefResourceValue {

    public ServerLightValue(Integer id, String name, AppdefResourceTypeValue type) {
        super(new AppdefEntityID(AppdefEntityID.APPDEF_TYPE_SERVER, id.intValue()), name, type);
    }
}
