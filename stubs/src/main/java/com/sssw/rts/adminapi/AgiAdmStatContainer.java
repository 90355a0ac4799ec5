// Stands in for the SilverStream admin API's stat container.
package com.sssw.rts.adminapi;

import com.sssw.rt.util.AgoSecurityException;
import com.sssw.rt.util.AgoUnrecoverableSystemException;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A stat element with named children.
 */
public class AgiAdmStatContainer extends AgiAdmStatElement {

    public AgiAdmStatContainer(AgiAdmServer server, String key) {
        super(server, key);
    }

    /**
     * The type and the last argument are ignored by the stand-in.
     */
    public AgiAdmStatContainer getChild(String name, String type, Object x) {
        return new AgiAdmStatContainer(this.server, this.key + "/" + name);
    }

    /**
     * The flags are ignored by the stand-in.
     */
    public Enumeration getChildren(int flags)
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        List names = this.server.call("CHILDREN\t" + this.key);
        Vector children = new Vector();
        for (int i=0; i<names.size(); i++) {
            children.add(getChild((String)names.get(i), null, null));
        }
        return children.elements();
    }

    public String getName() {
        return this.key.substring(this.key.lastIndexOf('/') + 1);
    }
}
