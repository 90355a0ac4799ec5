package net.pelrazo.util.timer;

/**
 * Measures the time since it was created or last reset.
 */
public class StopWatch {

    private long start = System.currentTimeMillis();

    public void reset() {
        this.start = System.currentTimeMillis();
    }

    public String toString() {
        return (System.currentTimeMillis() - this.start) + " ms";
    }
}
