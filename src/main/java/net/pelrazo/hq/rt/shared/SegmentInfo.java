package net.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A labelled row of segments (LOW, AVG or PEAK), one slot per service type.
 */
public class SegmentInfo implements Serializable {

    private String label;
    private List segments = new ArrayList();

    public SegmentInfo(String label) {
        this.label = label;
    }

    /**
     * Puts the segment in the given slot, replacing what was there.
     */
    public void addSegment(int index, Segment segment) {
        while (this.segments.size() <= index) {
            this.segments.add(null);
        }
        this.segments.set(index, segment);
    }

    public String getLabel() {
        return this.label;
    }

    public List getSegments() {
        return this.segments;
    }
}
