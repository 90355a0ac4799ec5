// Stands in for the SilverStream admin API's description of one statistic.
package com.sssw.rts.adminapi;

/**
 * The name of one statistic.
 */
public class AgoAdmStatInfo {

    private String name;

    public AgoAdmStatInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
