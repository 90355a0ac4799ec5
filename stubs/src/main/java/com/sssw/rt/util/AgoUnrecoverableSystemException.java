// Stands in for the SilverStream runtime's failure to talk to a server.
package com.sssw.rt.util;

/**
 * The server could not be reached or could not answer.
 */
public class AgoUnrecoverableSystemException extends Exception {

    public AgoUnrecoverableSystemException(String msg) {
        super(msg);
    }
}
