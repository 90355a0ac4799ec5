// Stands in for the SilverStream runtime's login callback interface.
package com.sssw.rt.util;

/**
 * Gives the user name and password for a server when the runtime asks for them.
 */
public interface AgiUserLogin {

    AgoUserLoginInfo prompt(String realm, String defaultName, boolean isNewLogin);
}
