/*
 * Holds a fixed pair of boxed Double bounds, either of which may be null.
 */
package app.camera.factory;

public class Range {
    public final Double min;
    public final Double max;

    public Range(Double min, Double max) {
        this.min = min;
        this.max = max;
    }
}
