// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

/**
 * A line strip through the given points; the percentage (0 to 1, 1 at first) is how much of it
 * would be drawn.
 */
public class Polyline {

    private SimpleVector[] points;
    private RGBColor color;
    private float width = 1f;
    private float percentage = 1f;

    public Polyline(SimpleVector[] points, RGBColor color) {
        this.points = points.clone();
        this.color = color;
    }

    public void update(SimpleVector[] points) {
        this.points = points.clone();
    }

    public void setColor(RGBColor color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getPercentage() {
        return percentage;
    }
}
