/*
 * Two static string helpers: replacing literal text, and capturing a throwable's stack trace as a
 * string.
 */
package net.pelrazo.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

    /**
     * Replaces every occurrence of target in source with repl.
     */
    public static String replace(String source, String target, String repl) {
        // String.replace matches target as literal text, not as a regex.
        return source.replace(target, repl);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
