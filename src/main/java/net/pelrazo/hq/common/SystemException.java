package net.pelrazo.hq.common;

/**
 * Unchecked exception for failures of the server's own infrastructure (database, naming).
 */
public class SystemException extends RuntimeException {

    public SystemException(String msg) {
        super(msg);
    }

    public SystemException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }
}
