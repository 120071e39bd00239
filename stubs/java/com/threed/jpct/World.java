// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera, the objects and the lines; rendering does nothing, picking is real.
 */
public class World {

    private final Camera camera = new Camera();
    private final List<Object3D> objects = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    public World() {
    }

    public Camera getCamera() {
        return camera;
    }

    public void setAmbientLight(int red, int green, int blue) {
    }

    public int addObject(Object3D object) {
        objects.add(object);
        return objects.size() - 1;
    }

    public void addObjects(Object3D[] toAdd) {
        for (Object3D object : toAdd) {
            addObject(object);
        }
    }

    public Object3D getObjectByName(String name) {
        for (Object3D object : objects) {
            if (name.equals(object.getName())) {
                return object;
            }
        }
        return null;
    }

    public void addPolyline(Polyline line) {
        polylines.add(line);
    }

    public void removePolyline(Polyline line) {
        polylines.remove(line);
    }

    /**
     * Builds nothing here; jPCT builds every object in the world.
     */
    public void buildAllObjects() {
    }

    public void compileAllObjects() {
    }

    /**
     * Renders nothing here; jPCT's renderScene transforms and lights the world for drawing.
     */
    public void renderScene(FrameBuffer buffer) {
    }

    public void draw(FrameBuffer buffer) {
    }

    /**
     * Casts a ray from org along dir (a unit vector). Index 0 holds the distance to the nearest
     * object within ignoreIfLarger as a Float, index 1 that object; on a miss index 1 is null.
     */
    public Object[] calcMinDistanceAndObject3D(SimpleVector org, SimpleVector dir, float ignoreIfLarger) {
        float nearest = Float.MAX_VALUE;
        Object3D hit = null;
        for (Object3D object : objects) {
            final float distance = object.rayDistance(org, dir);
            if (distance >= 0f && distance <= ignoreIfLarger && distance < nearest) {
                nearest = distance;
                hit = object;
            }
        }
        // On a miss index 0 holds Float.MAX_VALUE here, where jPCT gives Object3D.COLLISION_NONE.
        return new Object[] {nearest, hit};
    }
}
