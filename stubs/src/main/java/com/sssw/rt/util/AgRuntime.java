// Stands in for the SilverStream client runtime: holds the login callback for the whole process.
package com.sssw.rt.util;

/**
 * The admin client asks the callback given to init for the credentials of every request.
 */
public class AgRuntime {

    private static AgiUserLogin login;

    public static void init(AgiUserLogin login) {
        AgRuntime.login = login;
    }

    public static AgoUserLoginInfo getLoginInfo(String realm) {
        return login.prompt(realm, null, false);
    }
}
