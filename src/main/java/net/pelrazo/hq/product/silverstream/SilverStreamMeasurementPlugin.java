package net.pelrazo.hq.product.silverstream;

/**
 * Measurement values of the SilverStream plug-in.
 */
public class SilverStreamMeasurementPlugin {

    /**
     * The "Availability" value of an element that answers.
     */
    public static final Double AVAIL_UP = Double.valueOf(1.0);
}
