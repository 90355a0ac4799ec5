// Stands in for the SilverStream admin API's stat element.
package com.sssw.rts.adminapi;

import com.sssw.rt.util.AgoSecurityException;
import com.sssw.rt.util.AgoUnrecoverableSystemException;

import java.util.List;

/**
 * A node of the server's stat tree, named by its key ("" for the server, "/Databases", ...).
 */
public class AgiAdmStatElement {

    protected AgiAdmServer server;
    protected String       key;

    public AgiAdmStatElement(AgiAdmServer server, String key) {
        this.server = server;
        this.key = key;
    }

    public AgoAdmStatInfo[] getStatInfos()
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        List names = this.server.call("INFOS\t" + this.key);
        AgoAdmStatInfo[] infos = new AgoAdmStatInfo[names.size()];
        for (int i=0; i<infos.length; i++) {
            infos[i] = new AgoAdmStatInfo((String)names.get(i));
        }
        return infos;
    }
}
