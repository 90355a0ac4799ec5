package net.pelrazo.hq.rt.shared;

import java.io.Serializable;

/**
 * One value of a summary, for one service type (the id).
 */
public class Segment implements Serializable {

    private Integer id;
    /**
     * A primitive, so it reads 0.0 until set, while id stays null after the no-argument
     * constructor.
     */
    private double value;

    public Segment() {}

    public Segment(int id, double value) {
        // Boxes the int, so the id is never null after this constructor.
        this.id = new Integer(id);
        this.value = value;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
