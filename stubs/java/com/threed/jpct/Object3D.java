// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

/**
 * A mesh of triangles with a rotation, scale, centre and translation. A vertex v is placed in the
 * world at rotation * ((v - centre) * scale) + centre + translation. rotateMesh and translateMesh
 * bake the rotation (with the scale) or the translation into the mesh and leave them set.
 * Texture, lighting and colour settings are taken and not kept, since nothing is drawn.
 */
public class Object3D {

    public static final int COLLISION_CHECK_OTHERS = 1;

    private static final int COLLISION_CHECK_NONE = 0;

    /** Three vertices per triangle. */
    private final List<SimpleVector> mesh;
    private Matrix rotation = new Matrix();
    private float scale = 1f;
    private SimpleVector center = SimpleVector.create(SimpleVector.ORIGIN);
    private SimpleVector translation = SimpleVector.create(SimpleVector.ORIGIN);
    private String name;
    private boolean visible = true;
    private int collisionMode = COLLISION_CHECK_NONE;

    public Object3D(int maxTriangles) {
        mesh = new ArrayList<>(maxTriangles * 3);
    }

    public int addTriangle(SimpleVector vert1, float u, float v, SimpleVector vert2, float u2, float v2,
                           SimpleVector vert3, float u3, float v3, int textureID) {
        mesh.add(SimpleVector.create(vert1));
        mesh.add(SimpleVector.create(vert2));
        mesh.add(SimpleVector.create(vert3));
        return mesh.size() / 3 - 1;
    }

    public static Object3D mergeObjects(Object3D first, Object3D second) {
        final Object3D merged = new Object3D((first.mesh.size() + second.mesh.size()) / 3);
        merged.mesh.addAll(first.mesh);
        merged.mesh.addAll(second.mesh);
        return merged;
    }

    public Object3D cloneObject() {
        final Object3D copy = new Object3D(mesh.size() / 3);
        for (SimpleVector v : mesh) {
            copy.mesh.add(SimpleVector.create(v));
        }
        copy.rotation = rotation.cloneMatrix();
        copy.scale = scale;
        copy.center = SimpleVector.create(center);
        copy.translation = SimpleVector.create(translation);
        copy.name = name;
        copy.visible = visible;
        copy.collisionMode = collisionMode;
        return copy;
    }

    public void rotateX(float angle) {
        rotation.rotateX(angle);
    }

    public void rotateY(float angle) {
        rotation.rotateY(angle);
    }

    public void rotateMesh() {
        for (SimpleVector v : mesh) {
            final SimpleVector scaled = v.calcSub(center);
            scaled.scalarMul(scale);
            final SimpleVector moved = rotation.transform(scaled).calcAdd(center);
            v.x = moved.x;
            v.y = moved.y;
            v.z = moved.z;
        }
    }

    public void setRotationMatrix(Matrix matrix) {
        rotation = matrix;
    }

    public void clearRotation() {
        rotation = new Matrix();
    }

    public void translate(float x, float y, float z) {
        translation.add(SimpleVector.create(x, y, z));
    }

    public void translateMesh() {
        for (SimpleVector v : mesh) {
            v.add(translation);
        }
    }

    public void clearTranslation() {
        translation = SimpleVector.create(SimpleVector.ORIGIN);
    }

    public SimpleVector getTranslation() {
        return SimpleVector.create(translation);
    }

    public void setCenter(SimpleVector center) {
        this.center = SimpleVector.create(center);
    }

    public SimpleVector getTransformedCenter() {
        return center.calcAdd(translation);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public void setCollisionMode(int mode) {
        collisionMode = mode;
    }

    public void setTexture(String textureName) {
    }

    public void setSpecularLighting(boolean enabled) {
    }

    public void setCulling(boolean enabled) {
    }

    public void setAdditionalColor(RGBColor color) {
    }

    public void setTransparency(int transparency) {
    }

    /**
     * Empty here; jPCT's build works out the normals and bounding box that rendering and collision
     * need.
     */
    public void build() {
    }

    /**
     * Frees nothing here, unlike jPCT, where strip drops data not needed to render.
     */
    public void strip() {
    }

    SimpleVector toWorld(SimpleVector v) {
        final SimpleVector scaled = v.calcSub(center);
        scaled.scalarMul(scale);
        return rotation.transform(scaled).calcAdd(center).calcAdd(translation);
    }

    /**
     * The distance along dir (a unit vector) from origin to the nearest triangle it crosses, from
     * either side, or -1 when it crosses none; only objects that ask to be checked are hit.
     */
    float rayDistance(SimpleVector origin, SimpleVector dir) {
        float nearest = -1f;
        if (!visible || collisionMode != COLLISION_CHECK_OTHERS) {
            return nearest;
        }
        for (int i = 0; i + 2 < mesh.size(); i += 3) {
            final SimpleVector a = toWorld(mesh.get(i));
            final SimpleVector edge1 = toWorld(mesh.get(i + 1)).calcSub(a);
            final SimpleVector edge2 = toWorld(mesh.get(i + 2)).calcSub(a);
            final SimpleVector p = dir.calcCross(edge2);
            final float det = edge1.calcDot(p);
            if (Math.abs(det) < 1e-9f) {
                continue;
            }
            final SimpleVector s = origin.calcSub(a);
            final float u = s.calcDot(p) / det;
            final SimpleVector q = s.calcCross(edge1);
            final float v = dir.calcDot(q) / det;
            final float t = edge2.calcDot(q) / det;
            if (u >= 0f && v >= 0f && u + v <= 1f && t >= 0f && (nearest < 0f || t < nearest)) {
                nearest = t;
            }
        }
        return nearest;
    }
}
