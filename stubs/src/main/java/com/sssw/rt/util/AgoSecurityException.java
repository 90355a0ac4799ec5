// Stands in for the SilverStream runtime's login failure.
package com.sssw.rt.util;

/**
 * The server refused the login.
 */
public class AgoSecurityException extends Exception {

    public AgoSecurityException(String msg) {
        super(msg);
    }
}
