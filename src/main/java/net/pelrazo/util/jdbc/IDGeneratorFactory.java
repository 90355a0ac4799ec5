package net.pelrazo.util.jdbc;

/**
 * Draws single ids from a named sequence.
 */
public class IDGeneratorFactory {

    public static long getNextId(String ctx, String sequence, String dsName)
        throws Exception {
        return new IDGenerator(ctx, sequence, 1, dsName).getNewID();
    }
}
