// Stands in for the SilverStream admin API's set of statistics to read at once.
package com.sssw.rts.adminapi;

import com.sssw.rt.util.AgoSecurityException;
import com.sssw.rt.util.AgoUnrecoverableSystemException;

import java.util.List;

/**
 * Reads the values of the chosen statistics of one stat element.
 */
public class AgiAdmStatSet {

    private AgiAdmServer     server;
    private String           key;
    private AgoAdmStatInfo[] stats = new AgoAdmStatInfo[0];

    public AgiAdmStatSet(AgiAdmServer server, String key) {
        this.server = server;
        this.key = key;
    }

    public void setStats(AgoAdmStatInfo[] stats) {
        this.stats = stats;
    }

    /**
     * values[i] belongs to the i-th statistic given to setStats.
     */
    public long[] getValues()
        throws AgoUnrecoverableSystemException, AgoSecurityException {
        String request = "VALUES\t" + this.key;
        for (int i=0; i<this.stats.length; i++) {
            request += "\t" + this.stats[i].getName();
        }
        List lines = this.server.call(request);
        long[] values = new long[lines.size()];
        for (int i=0; i<values.length; i++) {
            values[i] = Long.parseLong((String)lines.get(i));
        }
        return values;
    }
}
