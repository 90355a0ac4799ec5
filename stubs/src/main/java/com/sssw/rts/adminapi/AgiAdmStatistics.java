// Stands in for the SilverStream admin API's server-wide figures.
package com.sssw.rts.adminapi;

import java.util.List;

/**
 * The figures the server sent: free memory, total memory, GC count and load, in that order.
 */
public class AgiAdmStatistics {

    private List values;

    public AgiAdmStatistics(List values) {
        this.values = values;
    }

    private String get(int i) {
        return (String)this.values.get(i);
    }

    public long getFreeMemory() {
        return Long.parseLong(get(0));
    }

    public long getTotalMemory() {
        return Long.parseLong(get(1));
    }

    public long getGcCount() {
        return Long.parseLong(get(2));
    }

    public double getServerLoad() {
        return Double.parseDouble(get(3));
    }
}
