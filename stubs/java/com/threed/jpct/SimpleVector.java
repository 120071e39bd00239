// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

/**
 * A mutable vector of three floats. calcAdd, calcSub and normalize give new vectors; add and
 * scalarMul change this one.
 */
public class SimpleVector {

    public static final SimpleVector ORIGIN = new SimpleVector(0f, 0f, 0f);

    public float x;
    public float y;
    public float z;

    /**
     * Package-private here, while jPCT's SimpleVector(float, float, float) constructor is public.
     */
    SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SimpleVector create(float x, float y, float z) {
        return new SimpleVector(x, y, z);
    }

    public static SimpleVector create(SimpleVector v) {
        return new SimpleVector(v.x, v.y, v.z);
    }

    public SimpleVector calcAdd(SimpleVector v) {
        return new SimpleVector(x + v.x, y + v.y, z + v.z);
    }

    public SimpleVector calcSub(SimpleVector v) {
        return new SimpleVector(x - v.x, y - v.y, z - v.z);
    }

    public void add(SimpleVector v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void scalarMul(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    public float distance(SimpleVector v) {
        return calcSub(v).length();
    }

    public SimpleVector normalize() {
        final float length = length();
        return new SimpleVector(x / length, y / length, z / length);
    }

    float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    float calcDot(SimpleVector v) {
        return x * v.x + y * v.y + z * v.z;
    }

    SimpleVector calcCross(SimpleVector v) {
        return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }
}
