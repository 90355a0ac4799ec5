/*
 * Carries one summary between layers: three SegmentInfo figures for low, average and peak, two
 * counts, and two ResourceInfo names. Each setter stores the given reference as is and each getter
 * returns it, so unset fields stay null.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * Low, average and peak response times of a resource or URL, with its URL and request counts.
 */
public class PerformanceSummary implements Serializable {

    private SegmentInfo low;
    private SegmentInfo avg;
    private SegmentInfo peak;
    /**
     * The counts are boxed, so null means never set rather than zero.
     */
    private Integer urlCount;
    private Integer requestCount;
    /**
     * parent and me are both ResourceInfo, and which resource each names is up to whoever fills
     * the summary.
     */
    private ResourceInfo parent;
    private ResourceInfo me;

    public SegmentInfo getLow() {
        return this.low;
    }

    public void setLow(SegmentInfo low) {
        this.low = low;
    }

    public SegmentInfo getAvg() {
        return this.avg;
    }

    public void setAvg(SegmentInfo avg) {
        this.avg = avg;
    }

    public SegmentInfo getPeak() {
        return this.peak;
    }

    public void setPeak(SegmentInfo peak) {
        this.peak = peak;
    }

    public Integer getUrlCount() {
        return this.urlCount;
    }

    public void setUrlCount(Integer urlCount) {
        this.urlCount = urlCount;
    }

    public Integer getRequestCount() {
        return this.requestCount;
    }

    public void setRequestCount(Integer requestCount) {
        this.requestCount = requestCount;
    }

    public ResourceInfo getParent() {
        return this.parent;
    }

    public void setParent(ResourceInfo parent) {
        this.parent = parent;
    }

    public ResourceInfo getMe() {
        return this.me;
    }

    public void setMe(ResourceInfo me) {
        this.me = me;
    }
}
