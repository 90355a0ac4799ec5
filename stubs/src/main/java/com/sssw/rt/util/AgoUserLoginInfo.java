// Stands in for the SilverStream runtime's login answer.
package com.sssw.rt.util;

/**
 * A user name and password.
 */
public class AgoUserLoginInfo {

    private String user;
    private String password;

    public AgoUserLoginInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }
}
