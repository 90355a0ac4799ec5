/*
 * Accumulates one interval of timings for a URL. recompute folds another stat into this one field
 * by field, while the plain getters and setters let one side fill values and the other read them.
 * The status table is shared state that recompute updates in place.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The response times of one URL of one service over one interval, as the agent measures them.
 * The status table maps each request status code (Integer) to the number of requests (Integer)
 * that ended with it. A NaN minimum means no timing data.
 */
public class RequestStat implements Serializable {

    private Integer svcID;
    private String url;
    private String ip;
    /**
     * NaN marks "no timing yet", and a stat built by either constructor keeps it until it is set
     * or merged.
     */
    private double min = Double.NaN;
    private double max = Double.NaN;
    private double total;
    private int count;
    /**
     * begin and end bound the covered time span and start at 0.
     */
    private long begin;
    private long end;
    private int svcType;
    /**
     * Hashtable rejects null keys and values, so every status code and count must be non-null.
     */
    private Hashtable status = new Hashtable();

    public RequestStat() {}

    public RequestStat(Integer svcID) {
        this.svcID = svcID;
    }

    /**
     * Merges other into this stat: the lower minimum, the higher maximum, totals, counts and
     * error counts added, and the time span widened to cover both.
     */
    public void recompute(RequestStat other) {
        // An empty stat takes other's values outright. Math.min(NaN, x) is NaN and Math.min(0, x)
        // is 0 for positive x, so folding into the fresh NaN minimum or zero begin would keep
        // those values instead of other's.
        if (this.count == 0) {
            this.min = other.min;
            this.max = other.max;
            this.begin = other.begin;
            this.end = other.end;
            this.url = other.url;
            this.ip = other.ip;
            this.svcType = other.svcType;
        } else {
            // If either side is NaN, Math.min and Math.max return NaN, so merging a stat without
            // timing data sets these to NaN.
            this.min = Math.min(this.min, other.min);
            this.max = Math.max(this.max, other.max);
            // Example: this covers 100..200 and other covers 150..300, so the result covers
            // 100..300.
            this.begin = Math.min(this.begin, other.begin);
            this.end = Math.max(this.end, other.end);
        }
        // Totals and counts add in both branches; count == 0 only decides how the extremes and the
        // span are set. svcID is never changed here.
        this.total += other.total;
        this.count += other.count;
        // Codes found only in this keep their counts, and codes in other are added or created. For
        // example, {200:5} merged with {200:3, 500:1} gives {200:8, 500:1}. Each value must be an
        // Integer, or the cast throws ClassCastException.
        for (Enumeration e = other.status.keys(); e.hasMoreElements();) {
            Object code = e.nextElement();
            Integer mine = (Integer) this.status.get(code);
            int add = ((Integer) other.status.get(code)).intValue();
            this.status.put(code, new Integer(mine == null ? add : mine.intValue() + add));
        }
    }

    public Integer getSvcID() {
        return this.svcID;
    }

    public void setSvcID(Integer svcID) {
        this.svcID = svcID;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public double getMin() {
        return this.min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return this.max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getTotal() {
        return this.total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getBegin() {
        return this.begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getSvcType() {
        return this.svcType;
    }

    public void setSvcType(int svcType) {
        this.svcType = svcType;
    }

    /**
     * Returns the live table, so changes made through it alter this stat and later merges.
     */
    public Hashtable getStatus() {
        return this.status;
    }

    /**
     * Stores the given table itself, which becomes the one recompute updates.
     */
    public void setStatus(Hashtable status) {
        this.status = status;
    }

    public String toString() {
        return "RequestStat[svc=" + this.svcID + " url=" + this.url + " ip=" + this.ip +
            " min=" + this.min + " max=" + this.max + " total=" + this.total +
            " count=" + this.count + " begin=" + this.begin + " end=" + this.end +
            " type=" + this.svcType + " status=" + this.status + "]";
    }
}
