// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

/**
 * The camera: a position, a viewing direction and a field of view. As in jPCT, x points right, y
 * down and z into the screen; the field of view is the width of the view at distance 1.
 */
public class Camera {

    private static final float DEFAULT_FOV = 1.25f;

    private SimpleVector position = SimpleVector.create(SimpleVector.ORIGIN);
    private SimpleVector right = SimpleVector.create(1f, 0f, 0f);
    private SimpleVector down = SimpleVector.create(0f, 1f, 0f);
    private SimpleVector forward = SimpleVector.create(0f, 0f, 1f);
    private float fov = DEFAULT_FOV;

    Camera() {
    }

    public SimpleVector getPosition() {
        return SimpleVector.create(position);
    }

    public void setPosition(SimpleVector position) {
        this.position = SimpleVector.create(position);
    }

    public void setPosition(float x, float y, float z) {
        position = SimpleVector.create(x, y, z);
    }

    /**
     * Turns the camera to face the target, keeping world down (+y) at the bottom of the view. A
     * target straight above or below keeps the old sideways axis.
     */
    public void lookAt(SimpleVector target) {
        final SimpleVector newForward = target.calcSub(position).normalize();
        SimpleVector newRight = SimpleVector.create(0f, 1f, 0f).calcCross(newForward);
        if (newRight.length() < 1e-6f) {
            newRight = right;
        }
        forward = newForward;
        right = newRight.normalize();
        down = forward.calcCross(right);
    }

    public float getFOV() {
        return fov;
    }

    public void setFOV(float fov) {
        this.fov = fov;
    }

    /** The world direction of a ray through the view at (x, y) at distance 1 ahead. */
    SimpleVector viewRay(float x, float y) {
        final SimpleVector ray = SimpleVector.create(forward);
        final SimpleVector side = SimpleVector.create(right);
        side.scalarMul(x);
        final SimpleVector vertical = SimpleVector.create(down);
        vertical.scalarMul(y);
        ray.add(side);
        ray.add(vertical);
        return ray;
    }
}
